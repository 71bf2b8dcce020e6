/*
 * An empty data holder that declares no fields or methods.
 */
package com.braviren.trueyoga.webservice.dto;

public class MessageDTO {
}
