<@m.page title="Regions">
<p>Choose a channel or a region in the tree.</p>
</@m.page>
