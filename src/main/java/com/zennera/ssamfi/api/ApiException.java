/*
 * Checked exception that carries an integer code next to its message. Constructors that omit a
 * code use -1, ones that omit a message use a fixed text, and toString puts the code first.
 */
package com.zennera.ssamfi.api;

public class ApiException extends Exception {
    private int code;

    public int getCode() {
        return code;
    }

    public ApiException()
    {
        this( -1, "unknown error" );
    }

    public ApiException( int code )
    {
        this( code, "error" );
    }

    public ApiException( String message )
    {
        this( -1, message );
    }

    public ApiException( int errorCode, String message )
    {
        super(message);
        this.code = errorCode;
    }

    @Override
    public String toString() {
        // Example: new ApiException(404) prints "code:404,com.zennera.ssamfi.api.ApiException:
        // error".
        return String.valueOf( "code:" + this.code + "," + super.toString() );
    }
}
