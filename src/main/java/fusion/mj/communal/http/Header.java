/*
 * Pairs one header name with one value, both fixed at construction.
 */
package fusion.mj.communal.http;

/**
 * 一个 HTTP 响应头
 */
public final class Header {
    public final String name;
    public final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
