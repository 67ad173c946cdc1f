/*
 * Declares an empty class with no fields or methods.
 */
package reo.com;

public class MyText {
}
