package fusion.mj.communal.bean;

/**
 * Simple class as a return-type for functions that always have a `msg` & `code`.
 */
public class ResultStub  extends BaseResultInfo {}
