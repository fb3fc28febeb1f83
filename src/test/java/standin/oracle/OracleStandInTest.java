/*
 * Runs Oracle-style SQL through the application's data source against a small region tree: OS-A
 * above OS-B above OS-C, with OS-D on its own. One test goes through PersonOrgService. The other
 * two use JdbcTemplate directly, to check a CONNECT BY inside a derived table with parameters on
 * both sides of it, and a SELECT * over a join whose two sides both give ROW_ID.
 */
package standin.oracle;

import static org.junit.Assert.assertEquals;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.employee.PersonOrgService;
import com.garlalin.crm.view.ChannelRegionV;

import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The Oracle SQL that the program's data source writes for H2: hierarchies inside a query, with
 * their parameters, and a derived table whose * gives a column twice.
 */
public class OracleStandInTest extends SignedInTest {

	@Autowired
	private DataSource dataSource;

	@Autowired
	private PersonOrgService personOrgService;

	private JdbcTemplate regions() {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// MERGE keyed on ROW_ID lets every test write the same rows again without a key clash.
		jdbc.update("MERGE INTO REGION (ROW_ID, NAME, REGION_NAME, PARENT_ID) KEY (ROW_ID) VALUES ('OS-A', 'A', 'A', NULL),"
				+ " ('OS-B', 'B', 'B', 'OS-A'), ('OS-C', 'C', 'C', 'OS-B'), ('OS-D', 'D', 'D', NULL)");
		return jdbc;
	}

	@Test
	public void aPersonsRegionsAreTheTreeBelowThoseHeHoldsWithTheirLevel() {
		regions().update("INSERT INTO CX_PERSON_ORG (ROW_ID, PERSON_ID, BUSINESS_ID) VALUES ('OS-PO', 'OS-P', 'OS-A')");
		// A person holding OS-A gets OS-A, OS-B and OS-C, three regions; OS-D lies outside that
		// tree.
		assertEquals(3, personOrgService.getChannelRegion("OS-P", (String) null).size());
		// Level "2" narrows the result to the region one step below the held one: B.
		List<ChannelRegionV> second = personOrgService.getChannelRegion("OS-P", "2");
		assertEquals(1, second.size());
		assertEquals("B", second.get(0).getName());
		assertEquals("2", second.get(0).getLev());
	}

	@Test
	public void aHierarchyInASubqueryTakesTheValuesOfItsPlaces() {
		// within a derived table, as a count or a page wraps it
		List<String> names = regions().queryForList("SELECT X.REGION_NAME FROM (SELECT REGION_NAME FROM REGION WHERE"
				+ " REGION_NAME <> ? AND ROW_ID IN (SELECT ROW_ID FROM CX_REGION_MAIN START WITH ROW_ID = ?"
				+ " CONNECT BY PRIOR ROW_ID = PARENT_ID)) X ORDER BY X.REGION_NAME", String.class, "B", "OS-A");
		// Starting at OS-A the tree gives A, B and C. The first parameter then removes B, so each
		// value must land in its own place: "B" on the <> and "OS-A" on START WITH.
		assertEquals(Arrays.asList("A", "C"), names);
	}

	@Test
	public void aDerivedTablesStarGivesARepeatedColumnOnce() {
		List<String> names = regions().queryForList("SELECT X.REGION_NAME FROM (SELECT * FROM (SELECT ROW_ID, REGION_NAME FROM REGION) R"
				+ " LEFT JOIN (SELECT ROW_ID, PARENT_ID FROM REGION) P ON P.ROW_ID = R.ROW_ID) X WHERE X.PARENT_ID = ?", String.class,
				"OS-B");
		// SELECT * gives ROW_ID from both sides of the join, yet X.PARENT_ID must still resolve
		// and filter. That leaves C, the one region whose parent is OS-B.
		assertEquals(Arrays.asList("C"), names);
	}
}
