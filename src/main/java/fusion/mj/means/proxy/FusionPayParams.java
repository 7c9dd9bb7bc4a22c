/*
 * Plain mutable bean with no validation: every String field starts null and the ints start at 0
 * until a setter writes them. The game's fields and the order and URL the SDK writes live in one
 * object, so anything the SDK writes after ordering is visible to every holder of that instance.
 */
package fusion.mj.means.proxy;

import fusion.mj.communal.bean.IOrder;

/**
 * 游戏的支付参数。游戏填写角色、商品和订单信息，SDK下单后再写入融合订单和H5支付链接
 */
public class FusionPayParams {
    private String serverId;        //区服id
    private String serverName;      //区服名
    private String roleId;          //角色id
    private String roleName;        //角色名
    private int roleLevel;          //角色等级
    private String callBackUrl;     //支付回调地址
    private String extension;       //透传参数
    private String productId;       //商品id
    private String productName;     //商品名
    private String productDesc;     //商品描述
    /**
     * Int cents: 6.00 yuan is stored as 600, and the largest storable amount is Integer.MAX_VALUE
     * cents, about 21.47 million yuan.
     */
    private int totalPrice;         //总金额，单位分
    private String orderId;         //游戏订单号
    private IOrder fusionOrder;     //融合订单，下单成功后由SDK写入
    private String h5PayUrl;        //H5支付链接，下单成功后由SDK写入

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /**
     * @return 总金额，单位分
     */
    public int getTotalPrice() {
        return totalPrice;
    }

    /**
     * Stores the value as given. Zero or negative amounts are not rejected here.
     */
    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * 下单前为null
     */
    public IOrder getFusionOrder() {
        return fusionOrder;
    }

    /**
     * This is the setter for fusionOrder despite its name. getFusionOrder returns whatever was
     * last passed here, including null.
     */
    public void setNafOrder(IOrder order) {
        this.fusionOrder = order;
    }

    /**
     * Overwrites any earlier URL, and nothing checks that the text is a URL.
     */
    public void setH5PayUrl(String h5PayUrl) {
        this.h5PayUrl = h5PayUrl;
    }
}
