/*
 * Logging sink with four levels, held and exposed by HttpClient.
 */
package fusion.mj.communal.http;

public interface Logger {

    void info(String msg);

    void debug(String msg);

    void error(String msg);

    void warn(String msg);

}
