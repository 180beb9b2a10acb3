/*
 * Carries a tapped group row's emuid to whoever lists that group.
 */
package com.galravio.company.interfas;

/**
 * A group row was tapped: list that group's content.
 */
public interface EmuID {
    void state(String emuid);
}
