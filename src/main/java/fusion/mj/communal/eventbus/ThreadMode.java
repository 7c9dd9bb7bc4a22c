package fusion.mj.communal.eventbus;

/**
 * 订阅到回调线程模式
 */
public enum ThreadMode {
    //总线发送的那个线程
    POSTING,
    //主线程
    MAIN,
    //后台线程，在线程池中执行
    BACKGROUND

}
