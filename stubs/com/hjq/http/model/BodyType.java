// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, not served here): request body types.
package com.hjq.http.model;

public enum BodyType {
    /** form fields, multipart when a field is a file */
    FORM,
    /** a JSON object */
    JSON
}
