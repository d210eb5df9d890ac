/*
 * String codes naming query actions: append, modify, delete, each with a _WITH_RESULT variant,
 * plus browse and fetch. Implementing ConstantsVariable brings that interface's constants into
 * scope.
 */
package com.vellevan.util;

import com.vellevan.constant.ConstantsVariable;

public class QueryUtil implements ConstantsVariable {

    public static final String ACTION_APPEND = "ADD";
    public static final String ACTION_MODIFY = "MOD";
    public static final String ACTION_DELETE = "DEL";
    public static final String ACTION_APPEND_WITH_RESULT = "ADD_WITH_RESULT";
    public static final String ACTION_MODIFY_WITH_RESULT = "MOD_WITH_RESULT";
    public static final String ACTION_DELETE_WITH_RESULT = "DEL_WITH_RESULT";
    public static final String ACTION_BROWSE = "LIS";
    public static final String ACTION_FETCH = "GET";

}
