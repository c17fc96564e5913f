/*
 * Declares an empty model class with no fields or methods.
 */
package com.pritaro.model;

public class ResponseObject {
}
