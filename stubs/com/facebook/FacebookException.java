// Stand-in for Facebook login's FacebookException: a failed Facebook call.
package com.facebook;

public class FacebookException extends RuntimeException {
}
