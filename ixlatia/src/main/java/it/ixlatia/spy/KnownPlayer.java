package it.ixlatia.spy;

import java.util.UUID;

/**
 * Un giocatore conosciuto dal server, online oppure no, con il suo UUID e il
 * nome da mostrare.
 */
public record KnownPlayer(UUID id, String name) {
}
