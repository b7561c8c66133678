/*
 * Declares an empty public type with no fields, methods or state.
 */
package com.ixtezo.pospal.model;

public class VerifyTrade {
}
