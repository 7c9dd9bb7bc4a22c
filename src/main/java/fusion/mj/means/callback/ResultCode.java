/*
 * Integer codes shared by the SDK callbacks: error codes, callback category ids and one action
 * code. The hundreds digit only roughly marks the step, because the login, pay, adult-check and
 * online-time errors (102–106) sit next to init's 101. All error codes here are distinct from one
 * another and from the action code 301, and the categories run 0 to 7 without gaps.
 */
package fusion.mj.means.callback;

public class ResultCode {

    //-----------------------------------Error Code begin--------------------------------------

        //------------------------------10x-----------init--------------
        public static final int ERR_SDK_INIT_FAILED =  101;	//初始化失败

        //------------------------------20x-----------exit--------------
        public static final int ERR_EXIT_GAME_SELF 	= 201;
        public static final int ERR_EXIT_SDK_FINISH	= 202;

        //------------------------------pay--------------
        public static final int ERR_PAY_FAILED	=	103;
        /**
         * Pay errors use 103 and 104 inside the 10x block, so the code value alone, not its range,
         * tells init from pay.
         */
        public static final int ERR_PAY_USER_CANCELED = 104;

        public static final int ERR_SDK_LOGIN_FAILD = 102;	//登录失败

        public static final int ERR_UNKNOWN = 999;
    //-----------------------------------Error Code end----------------------------------------

    //-----------------------------Callback Category begin-------------------------------------
        public static final int CATEGORY_INIT		= 0;
        /**
         * Categories are consecutive from CATEGORY_INIT at 0; a new category that keeps this
         * pattern takes 8.
         */
        public static final int CATEGORY_LOGIN		= 1;
        public static final int CATEGORY_LOGOUT		= 2;
        public static final int CATEGORY_PAY			=3;
        public static final int CATEGORY_EXIT		= 4;
        public static final int CATEGORY_ADULT_STATUS	        = 5;//防沉迷认证状态
        public static final int CATEGORY_ONLINE_STATUS      	= 6;//游戏在线时长

        public static final int CATEGORY_ASK_PRIVACY = 7;
    //-----------------------------Callback Category end-------------------------------------

    public static final int ACTION_OPEN_SHOP = 301;

    /**
     * These two error codes continue the 10x sequence after 104 even though they are declared
     * after the categories.
     */
    public static final int ERR_SDK_ADULT_FAILED = 105; //防沉迷认证失败
    public static final int ERR_SDK_ONLINE_FAILED = 106; //在线时长统计失败

}
