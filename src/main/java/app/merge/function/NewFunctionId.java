/*
 * Declares an enum with no constants; FunctionAdapter reads "new_func_id" values as it.
 */
package app.merge.function;

public enum NewFunctionId {
    ;

}
