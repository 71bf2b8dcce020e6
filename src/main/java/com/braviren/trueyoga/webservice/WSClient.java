/*
 * Declares an empty client class with no fields or methods.
 */
package com.braviren.trueyoga.webservice;

public class WSClient {
}
