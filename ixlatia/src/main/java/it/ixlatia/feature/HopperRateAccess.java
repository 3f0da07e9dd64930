package it.ixlatia.feature;

/**
 * Duck interface per leggere quanti item un imbuto trasferisce a ogni passaggio.
 */
public interface HopperRateAccess {
    /** Numero di item trasferiti a ogni passaggio. */
    int ixlatia$itemsPerTransfer();
}
