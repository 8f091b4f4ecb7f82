// Stand-in for Facebook login's GraphResponse: the response a GraphRequest's callback is given.
package com.facebook;

public class GraphResponse {
}
