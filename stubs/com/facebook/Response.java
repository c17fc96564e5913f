// Stand-in for the Facebook SDK 3 (com.facebook.Response), the answer of a Graph API request of a sign-in
// service that is not rebuilt here. The callers read the answer's user only.
package com.facebook;

public class Response {

    Response() {
    }
}
