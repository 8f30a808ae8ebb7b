package org.util.parse;

public class ParseException2 extends Exception {
}
