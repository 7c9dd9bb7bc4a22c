/*
 * Mutable record of the player's server, role, guild, wallet, task and honor state. The game fills
 * it through setters, and it is read back through getters, toBundle, toJson or toString. The
 * constructor seeds the guild, profession, friendship, balance and gender text, so those keys
 * carry placeholders rather than null, while the server, role, task and honor names stay null
 * until set. Five fields are also public, so direct writes bypass the setters but still reach
 * every output method, and each output reads the fields as they are at call time.
 */
package fusion.mj.means.proxy;

import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Role and game state passed to the SDK. toBundle writes every field, toJson only the server and
 * role identity, and toString uses the same labels as the bundle keys.
 */
public class FusionUserExtraData {
    /**
     * Nine numbered data types. setDataType accepts any int, and nothing in this class compares
     * dataType against these values, so their meaning lies with the code that reads dataType.
     */
    public static final int DATA_TYPE_1 = 1;
    public static final int DATA_TYPE_2 = 2;
    public static final int DATA_TYPE_3 = 3;
    public static final int DATA_TYPE_4 = 4;
    public static final int DATA_TYPE_5 = 5;
    public static final int DATA_TYPE_6 = 6;
    public static final int DATA_TYPE_7 = 7;
    public static final int DATA_TYPE_8 = 8;
    public static final int DATA_TYPE_9 = 9;


    /**
     * Starts at 0, a value none of the DATA_TYPE constants use, until setDataType runs.
     */
    private int dataType;               //数据类型
    private int professionId;           //职业Id
    /**
     * Held as int, as is roleLevelUpTime, so seconds since the epoch fit, but a millisecond
     * timestamp exceeds Integer.MAX_VALUE and cannot be stored.
     */
    private int roleCreateTime;         //角色创建时间
    /**
     * Public as well as reachable through getTaskId and setTaskId. Direct writes are seen by
     * toBundle and toString in the same way.
     */
    public int taskId;                  //任务ID
    private int roleLevel;              //游戏等级
    private int partyId;                //工会id
    private int partyRoleId;            //工会角色id
    private int power;                  //游戏战力
    private int vip;                    //Vip等级
    private int payTotal;               //人民币累充总额
    private int remainCoinNum;          //当前拥有游戏币数量
    private int roleLevelUpTime;        //游戏角色升级时间
    /**
     * Starts at 1 while every other int field starts at 0, so a record whose task status was never
     * set still reports 1.
     */
    public int taskStatus = 1;          //任务状态
    public int honorId;                 //游戏爵位id


    private String serverId;            //服务器id
    private String serverName;          //服务名
    private String roleId;              //游戏角色id
    private String roleName;            //游戏角色名称
    private String partyRoleName;       //工会角色名称
    private String profession;          //职业名称
    private String partyName;           //工会名称
    /**
     * Text balance, kept apart from the int remainCoinNum. Both go into toBundle under their own
     * keys.
     */
    private String balance;             //游戏币余额
    public String taskName;             //任务名称
    /**
     * Public like taskName. Both stay null unless written, since the constructor leaves them
     * alone.
     */
    public String honorName;            //爵位名字
    /**
     * Free text that defaults to 无. Nothing here parses it as a list.
     */
    private String friendShip;          //朋友关系链
    private String roleGender;          //角色性别


    /**
     * Null until setSpare is called, and toString then prints spare=null.
     */
    private HashMap<String, String> spare;

    //构造函数，初始化一些数据
    public FusionUserExtraData() {
        // Only these six text fields get placeholders. serverId, serverName, roleId, roleName,
        // taskName and honorName stay null, and toBundle stores null under their keys until they
        // are set.
        roleGender="男";
        profession="无";
        partyRoleName="无";
        partyName="无";
        balance ="0";
        friendShip="无";
    }

    //备用字段，存放额外的键值数据
    public void setSpare(HashMap<String, String> spare) {
        // Keeps the caller's map itself, not a copy, so entries added later still show up in
        // toBundle and toString.
        this.spare = spare;
    }

    /**
     * Unset strings show as the text null inside quotes, e.g. serverId='null'. spare prints in
     * HashMap's own {k=v} form, unlike the JSON text that toBundle stores.
     */
    @Override
    public String toString() {
        // Labels follow the bundle keys, including "banlance" and the snake_case task and honor
        // names, so log lines match what receivers see.
        return "FusionUserExtraData{" +
                "dataType=" + dataType +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel=" + roleLevel +
                ", professionId=" + professionId +
                ", profession='" + profession + '\'' +
                ", roleGender='" + roleGender + '\'' +
                ", power=" + power +
                ", vip=" + vip +
                ", payTotal=" + payTotal +
                ", remainCoinNum=" + remainCoinNum +
                ", banlance='" + balance + '\'' +
                ", partyId=" + partyId +
                ", partyName='" + partyName + '\'' +
                ", partyRoleId=" + partyRoleId +
                ", partyRoleName='" + partyRoleName + '\'' +
                ", friendShip='" + friendShip + '\'' +
                ", roleCreateTime=" + roleCreateTime +
                ", roleLevelUpTime=" + roleLevelUpTime +
                ", task_id=" + taskId +
                ", task_name='" + taskName + '\'' +
                ", task_status=" + taskStatus +
                ", honor_id=" + honorId +
                ", honor_name='" + honorName + '\'' +
                ", spare=" + spare +
                '}';
    }

    //各类型参数get 函数

    public String getTaskName() {
        // Null until setTaskName runs or taskName is written directly.
        return taskName;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    /**
     * Returns "0" from the constructor until setBalance runs.
     */
    public String getBalance() {
        return balance;
    }

    public int getVip() {
        return vip;
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * Replaces the 无 placeholder. Passing null makes toBundle store null under profession.
     */
    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setProfessionId(int professionId) {
        this.professionId = professionId;
    }

    /**
     * roleId is one of the identity fields toJson emits, along with serverId, serverName, roleName
     * and roleLevel.
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Stores the decimal text, e.g. 1001 becomes "1001", in the same field the String overload
     * uses.
     */
    @Deprecated
    public void setServerId(int serverId) {
        this.serverId = String.valueOf(serverId);
    }

    public int getPower() {
        return power;
    }

    public String getProfession() {
        return profession;
    }

    public int getProfessionId() {
        return professionId;
    }

    public int getRemainCoinNum() {
        return remainCoinNum;
    }

    public int getRoleCreateTime() {
        return roleCreateTime;
    }

    /**
     * Returns 男 unless setRoleGender has changed it.
     */
    public String getRoleGender() {
        return roleGender;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public int getRoleLevelUpTime() {
        return roleLevelUpTime;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * Returns the stored map itself, so changes through it affect later toBundle output.
     */
    public HashMap<String, String> getSpare() {
        return spare;
    }

    public int getTaskId() {
        return taskId;
    }
//各类型参数get 函数
    public String getFriendShip() {
        return friendShip;
    }
    public int getHonorId() {
        return honorId;
    }
    public String getHonorName() {
        return honorName;
    }
    public int getPartyId() {
        return partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public int getPartyRoleId() {
        return partyRoleId;
    }

    public String getPartyRoleName() {
        return partyRoleName;
    }

    public int getPayTotal() {
        return payTotal;
    }



    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setHonorId(int honorId) {
        this.honorId = honorId;
    }

    public void setPartyId(int partyId) {
        this.partyId = partyId;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }

    public void setPower(int power) {
        this.power = power;
    }

    /**
     * Overwrites the 男 default set by the constructor.
     */
    public void setRoleGender(String roleGender) {
        this.roleGender = roleGender;
    }

    public void setRemainCoinNum(int remainCoinNum) {
        this.remainCoinNum = remainCoinNum;
    }
    public void setRoleCreateTime(int roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleLevelUpTime(int roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }
    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    /**
     * Apart from writing the public field directly, this is the only way to move taskStatus off
     * its initial 1.
     */
    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    /**
     * Any text is accepted, including non-numeric values, and it is not linked to remainCoinNum.
     */
    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * Also feeds toJson's roleLevel, which is always written, as 0 when unset, because an int is
     * never null.
     */
    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setPayTotal(int payTotal) {
        this.payTotal = payTotal;
    }

    /**
     * Only five fields go into the JSON. org.json removes a key whose value is null, so an unset
     * serverId or roleId is left out, not written as null.
     */
    public String toJson() {
        try {
            // Example: with only serverId "1001" and roleLevel 5 set, the result has just the keys
            // serverId and roleLevel, because serverName, roleId and roleName are null and are
            // dropped.
            JSONObject object = new JSONObject();
            object.put("serverId",serverId);
            object.put("serverName",serverName);
            object.put("roleId",roleId);
            object.put("roleName",roleName);
            object.put("roleLevel",roleLevel);
            return object.toString();
        } catch (Throwable e) {
            // sneakyThrow never returns. The throw is there only so the compiler accepts that this
            // branch does not fall through without a return value.
            throw sneakyThrow(e);
        }
    }


    public void setHonorName(String honorName) {
        this.honorName = honorName;
    }

    public void setPartyRoleId(int partyRoleId) {
        this.partyRoleId = partyRoleId;
    }

    public void setFriendShip(String friendShip) {
        this.friendShip = friendShip;
    }


    //将FusionUserExtraData内的参数全部封装入Bundle数据中
    public Bundle toBundle() {
        // Builds a fresh Bundle on each call, as a snapshot of the fields at that moment. Changing
        // the object afterwards does not alter a bundle already returned.
        Bundle mBundle = new Bundle();
        mBundle.putInt("dataType", dataType);
        mBundle.putString("serverId", serverId);
        mBundle.putString("serverName", serverName);
        mBundle.putString("roleId", roleId);
        mBundle.putString("roleName", roleName);
        mBundle.putInt("roleLevel", roleLevel);
        mBundle.putInt("professionId", professionId);
        mBundle.putString("profession", profession);
        mBundle.putString("roleGender", roleGender);
        mBundle.putInt("power", power);
        mBundle.putInt("vip", vip);
        mBundle.putInt("payTotal", payTotal);
        mBundle.putInt("remainCoinNum", remainCoinNum);
        // Receivers must read this exact "banlance" spelling. Renaming the key breaks every reader
        // of the bundle.
        mBundle.putString("banlance", balance);
        mBundle.putInt("partyId", partyId);
        mBundle.putString("partyName", partyName);
        mBundle.putInt("partyRoleId", partyRoleId);
        mBundle.putString("partyRoleName", partyRoleName);
        mBundle.putString("friendShip",friendShip);
        mBundle.putInt("roleCreateTime", roleCreateTime);
        mBundle.putInt("roleLevelUpTime", roleLevelUpTime);
        // The task and honor keys use snake_case, unlike the other keys. Readers depend on these
        // exact names.
        mBundle.putInt("task_id", taskId);
        mBundle.putString("task_name", taskName);
        mBundle.putInt("task_status", taskStatus);
        mBundle.putInt("honor_id", honorId);
        mBundle.putString("honor_name", honorName);
        // The key is absent when no map was set. An empty map still produces the string "{}", and
        // readers get JSON text they must parse, not a nested bundle.
        if (spare != null) {
            // The map is serialized now, so later edits to it reach only future bundles. Example:
            // {level=3} becomes the string {"level":"3"}.
            mBundle.putString("spare", new JSONObject(spare).toString());
        }
        return mBundle;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is converted at runtime and the
        // original throwable, checked or not, propagates as it is.
        throw (T) thrown;
    }
}
