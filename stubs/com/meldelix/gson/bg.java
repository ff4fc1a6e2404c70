// Stand-in for the maker's bundled JSON parse exception.
package com.meldelix.gson;

public class bg extends Exception {
    public bg(Throwable cause) {
        super(cause);
    }
}
