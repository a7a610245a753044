/*
 * Empty class with no fields or methods of its own.
 */
package com.melnetec.KhClient.network;

public class NoBodyResponseEntity {
}
