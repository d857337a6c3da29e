/*
 * Holds a pile's id and name in private fields with no accessors.
 */
package com.elvario.charge.model;

/**
 * A charging pile.
 */
public class M_StubInfo {
	private String stubId;
	private String name;
}
