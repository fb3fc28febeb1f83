/*
 * Builds client stubs for the nine remote ports of one service, and keeps a changeable endpoint
 * address and port name for each port in this object's fields. For each port, the no-argument
 * getter parses the stored address into a URL and passes it to the URL getter. That getter
 * constructs the stub bound to this service and gives it the stored port name. getPort picks a
 * port by interface type or by the local part of a port QName, and setEndpointAddress sends a port
 * name to the matching address setter. Address and name changes only reach stubs built after the
 * change, because each stub receives its URL and name when it is constructed.
 */
package com.siebel.asi.TCBJ;

/**
 * Each constructor only hands its argument to the Axis Service superclass. Whichever one runs, the
 * field initializers below then fill every port address from configuration.
 */
public class CRMRedemptionTxnWSLocator extends org.apache.axis.client.Service implements com.siebel.asi.TCBJ.CRMRedemptionTxnWS {

    public CRMRedemptionTxnWSLocator() {
    }


    public CRMRedemptionTxnWSLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    /**
     * The service description is loaded from the given WSDL location under the given service name,
     * but the stubs this class builds still take their URL from the configured address fields.
     */
    public CRMRedemptionTxnWSLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for PointsRedeem
    private java.lang.String PointsRedeem_address = com.garlalin.util.StringUtils.getConfigure("redemption_url");

    /**
     * Returns the value read from the "redemption_url" configuration key at construction, or the
     * last value set through setPointsRedeemEndpointAddress or setEndpointAddress. Every port
     * reads that same key, so all nine start with the same address.
     */
    public java.lang.String getPointsRedeemAddress() {
        return PointsRedeem_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String PointsRedeemWSDDServiceName = "PointsRedeem";

    /**
     * This name is stamped on each PointsRedeem stub created from now on, by both getPointsRedeem
     * overloads and by getPort.
     */
    public java.lang.String getPointsRedeemWSDDServiceName() {
        return PointsRedeemWSDDServiceName;
    }

    /**
     * A rename only affects stubs created later; stubs already handed out keep the name they were
     * given.
     */
    public void setPointsRedeemWSDDServiceName(java.lang.String name) {
        PointsRedeemWSDDServiceName = name;
    }

    /**
     * If the stored address cannot be parsed as a URL, for example a value with no scheme, the
     * MalformedURLException is wrapped in a ServiceException.
     */
    public com.siebel.asi.TCBJ.PointsRedeem getPointsRedeem() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(PointsRedeem_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        // Delegating to the URL overload means both overloads construct and name the stub in
        // exactly the same way.
        return getPointsRedeem(endpoint);
    }

    /**
     * Lets a caller aim one stub at any URL without changing the stored address.
     */
    public com.siebel.asi.TCBJ.PointsRedeem getPointsRedeem(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            com.siebel.asi.TCBJ.PointsRedeemStub _stub = new com.siebel.asi.TCBJ.PointsRedeemStub(portAddress, this);
            _stub.setPortName(getPointsRedeemWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // An AxisFault while constructing the stub yields null instead of an exception, so
            // callers of either overload must check the result.
            return null;
        }
    }

    /**
     * The new value is not checked here. A bad URL only shows up on the next no-argument getter
     * call, as a ServiceException, and stubs created earlier keep their old URL.
     */
    public void setPointsRedeemEndpointAddress(java.lang.String address) {
        PointsRedeem_address = address;
    }


    // Use to get a proxy class for ExchangeOrderDetailQ
    private java.lang.String ExchangeOrderDetailQ_address = com.garlalin.util.StringUtils.getConfigure("redemption_url");

    /**
     * Starts with the same configured value as every other port, so moving only this port needs
     * its own setter call.
     */
    public java.lang.String getExchangeOrderDetailQAddress() {
        return ExchangeOrderDetailQ_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String ExchangeOrderDetailQWSDDServiceName = "ExchangeOrderDetailQ";

    public java.lang.String getExchangeOrderDetailQWSDDServiceName() {
        return ExchangeOrderDetailQWSDDServiceName;
    }

    public void setExchangeOrderDetailQWSDDServiceName(java.lang.String name) {
        ExchangeOrderDetailQWSDDServiceName = name;
    }

    /**
     * Follows the same parse-then-delegate path as getPointsRedeem, including the ServiceException
     * on an unparseable address.
     */
    public com.siebel.asi.TCBJ.ExchangeOrderDetailQ getExchangeOrderDetailQ() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(ExchangeOrderDetailQ_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getExchangeOrderDetailQ(endpoint);
    }

    public com.siebel.asi.TCBJ.ExchangeOrderDetailQ getExchangeOrderDetailQ(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            com.siebel.asi.TCBJ.ExchangeOrderDetailQStub _stub = new com.siebel.asi.TCBJ.ExchangeOrderDetailQStub(portAddress, this);
            _stub.setPortName(getExchangeOrderDetailQWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // As with every port getter here, a fault during stub construction returns null.
            return null;
        }
    }

    public void setExchangeOrderDetailQEndpointAddress(java.lang.String address) {
        ExchangeOrderDetailQ_address = address;
    }


    // Use to get a proxy class for PointsCollectPreQ
    private java.lang.String PointsCollectPreQ_address = com.garlalin.util.StringUtils.getConfigure("redemption_url");

    /**
     * Shares the configured starting address with the other eight ports until changed.
     */
    public java.lang.String getPointsCollectPreQAddress() {
        return PointsCollectPreQ_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String PointsCollectPreQWSDDServiceName = "PointsCollectPreQ";

    public java.lang.String getPointsCollectPreQWSDDServiceName() {
        return PointsCollectPreQWSDDServiceName;
    }

    public void setPointsCollectPreQWSDDServiceName(java.lang.String name) {
        PointsCollectPreQWSDDServiceName = name;
    }

    /**
     * An unparseable stored address fails here, before any stub is built.
     */
    public com.siebel.asi.TCBJ.PointsCollectPreQ getPointsCollectPreQ() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(PointsCollectPreQ_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getPointsCollectPreQ(endpoint);
    }

    public com.siebel.asi.TCBJ.PointsCollectPreQ getPointsCollectPreQ(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            com.siebel.asi.TCBJ.PointsCollectPreQStub _stub = new com.siebel.asi.TCBJ.PointsCollectPreQStub(portAddress, this);
            _stub.setPortName(getPointsCollectPreQWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // Returns null on AxisFault, so the caller sees no stub rather than an error.
            return null;
        }
    }

    public void setPointsCollectPreQEndpointAddress(java.lang.String address) {
        PointsCollectPreQ_address = address;
    }


    // Use to get a proxy class for RedemptionDetailQuery
    private java.lang.String RedemptionDetailQuery_address = com.garlalin.util.StringUtils.getConfigure("redemption_url");

    /**
     * Reflects later calls to setRedemptionDetailQueryEndpointAddress or
     * setEndpointAddress("RedemptionDetailQuery", ...).
     */
    public java.lang.String getRedemptionDetailQueryAddress() {
        return RedemptionDetailQuery_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String RedemptionDetailQueryWSDDServiceName = "RedemptionDetailQuery";

    public java.lang.String getRedemptionDetailQueryWSDDServiceName() {
        return RedemptionDetailQueryWSDDServiceName;
    }

    public void setRedemptionDetailQueryWSDDServiceName(java.lang.String name) {
        RedemptionDetailQueryWSDDServiceName = name;
    }

    /**
     * Parses the current address on each call, so it picks up any address change made since the
     * last stub.
     */
    public com.siebel.asi.TCBJ.RedemptionDetailQuery getRedemptionDetailQuery() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(RedemptionDetailQuery_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getRedemptionDetailQuery(endpoint);
    }

    public com.siebel.asi.TCBJ.RedemptionDetailQuery getRedemptionDetailQuery(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            com.siebel.asi.TCBJ.RedemptionDetailQueryStub _stub = new com.siebel.asi.TCBJ.RedemptionDetailQueryStub(portAddress, this);
            _stub.setPortName(getRedemptionDetailQueryWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setRedemptionDetailQueryEndpointAddress(java.lang.String address) {
        RedemptionDetailQuery_address = address;
    }


    // Use to get a proxy class for ExchangeOrderUpdate
    private java.lang.String ExchangeOrderUpdate_address = com.garlalin.util.StringUtils.getConfigure("redemption_url");

    /**
     * Starts as the shared configured address.
     */
    public java.lang.String getExchangeOrderUpdateAddress() {
        return ExchangeOrderUpdate_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String ExchangeOrderUpdateWSDDServiceName = "ExchangeOrderUpdate";

    public java.lang.String getExchangeOrderUpdateWSDDServiceName() {
        return ExchangeOrderUpdateWSDDServiceName;
    }

    public void setExchangeOrderUpdateWSDDServiceName(java.lang.String name) {
        ExchangeOrderUpdateWSDDServiceName = name;
    }

    /**
     * Same wrapping of MalformedURLException into ServiceException as the other no-argument
     * getters.
     */
    public com.siebel.asi.TCBJ.ExchangeOrderUpdate getExchangeOrderUpdate() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(ExchangeOrderUpdate_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getExchangeOrderUpdate(endpoint);
    }

    public com.siebel.asi.TCBJ.ExchangeOrderUpdate getExchangeOrderUpdate(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            com.siebel.asi.TCBJ.ExchangeOrderUpdateStub _stub = new com.siebel.asi.TCBJ.ExchangeOrderUpdateStub(portAddress, this);
            _stub.setPortName(getExchangeOrderUpdateWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setExchangeOrderUpdateEndpointAddress(java.lang.String address) {
        ExchangeOrderUpdate_address = address;
    }


    // Use to get a proxy class for PointsManualDebit
    private java.lang.String PointsManualDebit_address = com.garlalin.util.StringUtils.getConfigure("redemption_url");

    /**
     * Read from the same configuration key as all other ports.
     */
    public java.lang.String getPointsManualDebitAddress() {
        return PointsManualDebit_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String PointsManualDebitWSDDServiceName = "PointsManualDebit";

    public java.lang.String getPointsManualDebitWSDDServiceName() {
        return PointsManualDebitWSDDServiceName;
    }

    public void setPointsManualDebitWSDDServiceName(java.lang.String name) {
        PointsManualDebitWSDDServiceName = name;
    }

    /**
     * Each call builds a new stub; nothing is cached between calls.
     */
    public com.siebel.asi.TCBJ.PointsManualDebit getPointsManualDebit() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(PointsManualDebit_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getPointsManualDebit(endpoint);
    }

    public com.siebel.asi.TCBJ.PointsManualDebit getPointsManualDebit(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            com.siebel.asi.TCBJ.PointsManualDebitStub _stub = new com.siebel.asi.TCBJ.PointsManualDebitStub(portAddress, this);
            _stub.setPortName(getPointsManualDebitWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setPointsManualDebitEndpointAddress(java.lang.String address) {
        PointsManualDebit_address = address;
    }


    // Use to get a proxy class for RedemptionCancel
    private java.lang.String RedemptionCancel_address = com.garlalin.util.StringUtils.getConfigure("redemption_url");

    /**
     * Starts as the shared configured address.
     */
    public java.lang.String getRedemptionCancelAddress() {
        return RedemptionCancel_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String RedemptionCancelWSDDServiceName = "RedemptionCancel";

    public java.lang.String getRedemptionCancelWSDDServiceName() {
        return RedemptionCancelWSDDServiceName;
    }

    public void setRedemptionCancelWSDDServiceName(java.lang.String name) {
        RedemptionCancelWSDDServiceName = name;
    }

    /**
     * Builds a fresh stub from the address stored right now.
     */
    public com.siebel.asi.TCBJ.RedemptionCancel getRedemptionCancel() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(RedemptionCancel_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getRedemptionCancel(endpoint);
    }

    public com.siebel.asi.TCBJ.RedemptionCancel getRedemptionCancel(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            com.siebel.asi.TCBJ.RedemptionCancelStub _stub = new com.siebel.asi.TCBJ.RedemptionCancelStub(portAddress, this);
            _stub.setPortName(getRedemptionCancelWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setRedemptionCancelEndpointAddress(java.lang.String address) {
        RedemptionCancel_address = address;
    }


    // Use to get a proxy class for StorePointsCollect
    private java.lang.String StorePointsCollect_address = com.garlalin.util.StringUtils.getConfigure("redemption_url");

    /**
     * Starts as the shared configured address.
     */
    public java.lang.String getStorePointsCollectAddress() {
        return StorePointsCollect_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String StorePointsCollectWSDDServiceName = "StorePointsCollect";

    public java.lang.String getStorePointsCollectWSDDServiceName() {
        return StorePointsCollectWSDDServiceName;
    }

    public void setStorePointsCollectWSDDServiceName(java.lang.String name) {
        StorePointsCollectWSDDServiceName = name;
    }

    /**
     * Same parse-then-delegate path as the other ports.
     */
    public com.siebel.asi.TCBJ.StorePointsCollect getStorePointsCollect() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(StorePointsCollect_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getStorePointsCollect(endpoint);
    }

    public com.siebel.asi.TCBJ.StorePointsCollect getStorePointsCollect(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            com.siebel.asi.TCBJ.StorePointsCollectStub _stub = new com.siebel.asi.TCBJ.StorePointsCollectStub(portAddress, this);
            _stub.setPortName(getStorePointsCollectWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setStorePointsCollectEndpointAddress(java.lang.String address) {
        StorePointsCollect_address = address;
    }


    // Use to get a proxy class for ExchangeOrderListQ
    private java.lang.String ExchangeOrderListQ_address = com.garlalin.util.StringUtils.getConfigure("redemption_url");

    /**
     * Starts as the shared configured address.
     */
    public java.lang.String getExchangeOrderListQAddress() {
        return ExchangeOrderListQ_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String ExchangeOrderListQWSDDServiceName = "ExchangeOrderListQ";

    public java.lang.String getExchangeOrderListQWSDDServiceName() {
        return ExchangeOrderListQWSDDServiceName;
    }

    public void setExchangeOrderListQWSDDServiceName(java.lang.String name) {
        ExchangeOrderListQWSDDServiceName = name;
    }

    /**
     * Last of the nine ports; it follows the same parse-then-delegate path.
     */
    public com.siebel.asi.TCBJ.ExchangeOrderListQ getExchangeOrderListQ() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(ExchangeOrderListQ_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getExchangeOrderListQ(endpoint);
    }

    public com.siebel.asi.TCBJ.ExchangeOrderListQ getExchangeOrderListQ(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            com.siebel.asi.TCBJ.ExchangeOrderListQStub _stub = new com.siebel.asi.TCBJ.ExchangeOrderListQStub(portAddress, this);
            _stub.setPortName(getExchangeOrderListQWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setExchangeOrderListQEndpointAddress(java.lang.String address) {
        ExchangeOrderListQ_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // The interfaces are tested in a fixed order with isAssignableFrom, so the first port
        // whose interface is the given type or a supertype of it wins. For example, an interface
        // extending both PointsRedeem and RedemptionCancel gets a PointsRedeem stub.
        try {
            if (com.siebel.asi.TCBJ.PointsRedeem.class.isAssignableFrom(serviceEndpointInterface)) {
                // Unlike getPointsRedeem(URL), a fault while building the stub here does not
                // become null; it is rethrown below as a ServiceException.
                com.siebel.asi.TCBJ.PointsRedeemStub _stub = new com.siebel.asi.TCBJ.PointsRedeemStub(new java.net.URL(PointsRedeem_address), this);
                _stub.setPortName(getPointsRedeemWSDDServiceName());
                return _stub;
            }
            if (com.siebel.asi.TCBJ.ExchangeOrderDetailQ.class.isAssignableFrom(serviceEndpointInterface)) {
                com.siebel.asi.TCBJ.ExchangeOrderDetailQStub _stub = new com.siebel.asi.TCBJ.ExchangeOrderDetailQStub(new java.net.URL(ExchangeOrderDetailQ_address), this);
                _stub.setPortName(getExchangeOrderDetailQWSDDServiceName());
                return _stub;
            }
            if (com.siebel.asi.TCBJ.PointsCollectPreQ.class.isAssignableFrom(serviceEndpointInterface)) {
                com.siebel.asi.TCBJ.PointsCollectPreQStub _stub = new com.siebel.asi.TCBJ.PointsCollectPreQStub(new java.net.URL(PointsCollectPreQ_address), this);
                _stub.setPortName(getPointsCollectPreQWSDDServiceName());
                return _stub;
            }
            if (com.siebel.asi.TCBJ.RedemptionDetailQuery.class.isAssignableFrom(serviceEndpointInterface)) {
                com.siebel.asi.TCBJ.RedemptionDetailQueryStub _stub = new com.siebel.asi.TCBJ.RedemptionDetailQueryStub(new java.net.URL(RedemptionDetailQuery_address), this);
                _stub.setPortName(getRedemptionDetailQueryWSDDServiceName());
                return _stub;
            }
            if (com.siebel.asi.TCBJ.ExchangeOrderUpdate.class.isAssignableFrom(serviceEndpointInterface)) {
                com.siebel.asi.TCBJ.ExchangeOrderUpdateStub _stub = new com.siebel.asi.TCBJ.ExchangeOrderUpdateStub(new java.net.URL(ExchangeOrderUpdate_address), this);
                _stub.setPortName(getExchangeOrderUpdateWSDDServiceName());
                return _stub;
            }
            if (com.siebel.asi.TCBJ.PointsManualDebit.class.isAssignableFrom(serviceEndpointInterface)) {
                com.siebel.asi.TCBJ.PointsManualDebitStub _stub = new com.siebel.asi.TCBJ.PointsManualDebitStub(new java.net.URL(PointsManualDebit_address), this);
                _stub.setPortName(getPointsManualDebitWSDDServiceName());
                return _stub;
            }
            if (com.siebel.asi.TCBJ.RedemptionCancel.class.isAssignableFrom(serviceEndpointInterface)) {
                com.siebel.asi.TCBJ.RedemptionCancelStub _stub = new com.siebel.asi.TCBJ.RedemptionCancelStub(new java.net.URL(RedemptionCancel_address), this);
                _stub.setPortName(getRedemptionCancelWSDDServiceName());
                return _stub;
            }
            if (com.siebel.asi.TCBJ.StorePointsCollect.class.isAssignableFrom(serviceEndpointInterface)) {
                com.siebel.asi.TCBJ.StorePointsCollectStub _stub = new com.siebel.asi.TCBJ.StorePointsCollectStub(new java.net.URL(StorePointsCollect_address), this);
                _stub.setPortName(getStorePointsCollectWSDDServiceName());
                return _stub;
            }
            if (com.siebel.asi.TCBJ.ExchangeOrderListQ.class.isAssignableFrom(serviceEndpointInterface)) {
                com.siebel.asi.TCBJ.ExchangeOrderListQStub _stub = new com.siebel.asi.TCBJ.ExchangeOrderListQStub(new java.net.URL(ExchangeOrderListQ_address), this);
                _stub.setPortName(getExchangeOrderListQWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            // Any Throwable becomes a ServiceException. This covers a MalformedURLException from a
            // stored address, an AxisFault, and the NullPointerException that isAssignableFrom
            // throws for a null interface argument.
            throw new javax.xml.rpc.ServiceException(t);
        }
        // Reached only when a non-null interface matched none of the nine port interfaces.
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // With no port name, the interface alone chooses the stub.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        // Only the local part is compared, so the namespace is ignored. A QName with any namespace
        // and local part RedemptionCancel returns the RedemptionCancel stub.
        java.lang.String inputPortName = portName.getLocalPart();
        // For a known name the interface argument is never consulted. The result comes from the
        // no-argument getter, so it can be null on AxisFault.
        if ("PointsRedeem".equals(inputPortName)) {
            return getPointsRedeem();
        }
        else if ("ExchangeOrderDetailQ".equals(inputPortName)) {
            return getExchangeOrderDetailQ();
        }
        else if ("PointsCollectPreQ".equals(inputPortName)) {
            return getPointsCollectPreQ();
        }
        else if ("RedemptionDetailQuery".equals(inputPortName)) {
            return getRedemptionDetailQuery();
        }
        else if ("ExchangeOrderUpdate".equals(inputPortName)) {
            return getExchangeOrderUpdate();
        }
        else if ("PointsManualDebit".equals(inputPortName)) {
            return getPointsManualDebit();
        }
        else if ("RedemptionCancel".equals(inputPortName)) {
            return getRedemptionCancel();
        }
        else if ("StorePointsCollect".equals(inputPortName)) {
            return getStorePointsCollect();
        }
        else if ("ExchangeOrderListQ".equals(inputPortName)) {
            return getExchangeOrderListQ();
        }
        else  {
            // An unknown name falls back to the interface lookup, which throws if nothing matches.
            // The stub that comes back is then renamed to the full QName given.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        // A new QName is built on each call; its namespace is the same one used for every port in
        // getPorts.
        return new javax.xml.namespace.QName("http://siebel.com/asi/TCBJ", "CRMRedemptionTxnWS");
    }

    /**
     * Cache of port QNames; it stays null until getPorts first runs.
     */
    private java.util.HashSet ports = null;

    /**
     * Builds the nine-name set once and reuses it after that. Iteration order is whatever HashSet
     * gives, and Iterator.remove on the result shrinks the cached set for later callers.
     */
    public java.util.Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://siebel.com/asi/TCBJ", "PointsRedeem"));
            ports.add(new javax.xml.namespace.QName("http://siebel.com/asi/TCBJ", "ExchangeOrderDetailQ"));
            ports.add(new javax.xml.namespace.QName("http://siebel.com/asi/TCBJ", "PointsCollectPreQ"));
            ports.add(new javax.xml.namespace.QName("http://siebel.com/asi/TCBJ", "RedemptionDetailQuery"));
            ports.add(new javax.xml.namespace.QName("http://siebel.com/asi/TCBJ", "ExchangeOrderUpdate"));
            ports.add(new javax.xml.namespace.QName("http://siebel.com/asi/TCBJ", "PointsManualDebit"));
            ports.add(new javax.xml.namespace.QName("http://siebel.com/asi/TCBJ", "RedemptionCancel"));
            ports.add(new javax.xml.namespace.QName("http://siebel.com/asi/TCBJ", "StorePointsCollect"));
            ports.add(new javax.xml.namespace.QName("http://siebel.com/asi/TCBJ", "ExchangeOrderListQ"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Names are matched exactly and case-sensitively. A null or unrecognised name falls
        // through to the last branch and throws rather than being ignored.
        if ("PointsRedeem".equals(portName)) {
            setPointsRedeemEndpointAddress(address);
        }
        else 
if ("ExchangeOrderDetailQ".equals(portName)) {
            setExchangeOrderDetailQEndpointAddress(address);
        }
        else 
if ("PointsCollectPreQ".equals(portName)) {
            setPointsCollectPreQEndpointAddress(address);
        }
        else 
if ("RedemptionDetailQuery".equals(portName)) {
            setRedemptionDetailQueryEndpointAddress(address);
        }
        else 
if ("ExchangeOrderUpdate".equals(portName)) {
            setExchangeOrderUpdateEndpointAddress(address);
        }
        else 
if ("PointsManualDebit".equals(portName)) {
            setPointsManualDebitEndpointAddress(address);
        }
        else 
if ("RedemptionCancel".equals(portName)) {
            setRedemptionCancelEndpointAddress(address);
        }
        else 
if ("StorePointsCollect".equals(portName)) {
            setStorePointsCollectEndpointAddress(address);
        }
        else 
if ("ExchangeOrderListQ".equals(portName)) {
            setExchangeOrderListQEndpointAddress(address);
        }
        else { // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // The namespace is dropped and only the local part is matched; a null QName fails with
        // NullPointerException before any lookup.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
