/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalvatia.engine;

public class EmptyEngineStub {

}
