/*
 * Registers a player-only chat command that hands the caller a written manual assembled from the
 * static PAGES array. register attaches the command literal to giveBook and gates it with
 * Perms.require on PERM. Each run of giveBook calls buildBook, which wraps every page string as an
 * unfiltered text component and stores the list, with title and author, in the stack's
 * written-book data component. The book goes into the player's inventory or, if it does not fit,
 * is dropped as an item at their position, and a success message follows either way. The only
 * shared state is the constant page text, which is read and never changed.
 */
package it.ixlatia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import it.ixlatia.perms.Perms;
import it.ixlatia.util.Msg;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.core.component.DataComponents;

/** /infomod - consegna un libro scritto con il riassunto delle funzioni. */
public final class InfoModCommand {
    /**
     * Permission node checked through Perms.require when the command tree is built. The same
     * string is listed as plain text on one of the permission pages in PAGES, so a rename has to
     * be made in both places by hand.
     */
    public static final String PERM = "ixlatia.infomod";

    /**
     * Only static members, so the class is never instantiated.
     */
    private InfoModCommand() {}

    /**
     * Must be called with the server's command dispatcher during command registration, before any
     * player can run the command. The node takes no arguments, so input with extra words after the
     * literal fails to parse.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Brigadier evaluates the requires predicate for each command source. Sources that fail it
        // neither get the command suggested nor can run it. The second argument, 0, is passed
        // through unchanged to Perms.require.
        dispatcher.register(Commands.literal("infomod")
                .requires(Perms.require(PERM, 0))
                .executes(InfoModCommand::giveBook));
    }

    /**
     * Command body; its int return value is the result Brigadier reports for the run. It throws
     * instead of returning when the source has no player behind it, such as the server console or
     * a command block.
     */
    private static int giveBook(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // getPlayerOrException throws CommandSyntaxException when the source entity is not a
        // ServerPlayer. Brigadier reports that error to the source, and none of the later steps
        // run, so no book is built or dropped.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // A fresh stack is built on every call, so each recipient gets an independent item.
        // Nothing is shared between copies handed out earlier.
        ItemStack book = buildBook();
        // Inventory.add returns false when the stack could not be fully inserted, for example when
        // every slot is occupied. A written book here is a single item, so failure means the whole
        // book is still held in the local stack.
        if (!player.getInventory().add(book)) {
            // Drops the leftover stack as an item entity in the player's current level at their
            // position, so a full inventory never silently loses the manual. player.level() is
            // passed because spawnAtLocation takes the server level explicitly.
            player.spawnAtLocation(player.level(), book);
        }
        // Sent after both branches, so the confirmation appears whether the book went into the
        // inventory or onto the ground. The supplier lets the message be built only when it is
        // actually sent. The false flag keeps it from being broadcast to other operators.
        ctx.getSource().sendSuccess(() -> Msg.ok("Ecco il manuale di Sir Mod."), false);
        // Success count of one for the single book handed out.
        return 1;
    }

    /**
     * Builds a complete written book in memory without touching any player or world. It reads
     * PAGES on every call, and static initialisation completes before any static method of the
     * class runs, so declaring the array below the methods is harmless.
     */
    private static ItemStack buildBook() {
        // The list keeps insertion order, so book page N is PAGES[N-1]. For example, the first
        // array element, which opens with the title heading, becomes the cover page, and the final
        // configuration text becomes the last page.
        List<Filterable<Component>> pages = new ArrayList<>();
        // One book page per array element, with no splitting or merging. A string longer than a
        // page can display is not reflowed here; its line breaks come only from the explicit
        // newline characters inside each string.
        for (String page : PAGES) {
            // passThrough stores the same value as both raw and filtered text, so players with
            // chat filtering enabled see exactly the same page. Component.literal keeps the
            // section-sign formatting codes as characters inside the text rather than turning them
            // into component styles.
            pages.add(Filterable.passThrough(Component.literal(page)));
        }
        // Starts from a plain written-book item. Its content is supplied only by the data
        // component set on the next line, so the item carries nothing else on its own.
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        // Constructor arguments in order: filterable title, author name, generation 0 (the
        // original, not a copy), the page list, and resolved set to true. Marking the content
        // resolved means the game does not try to resolve dynamic parts such as selectors or
        // scores when the book is opened. These pages contain only literal text, so there is
        // nothing to resolve. The title is also wrapped with passThrough, for the same reason as
        // the pages.
        book.set(DataComponents.WRITTEN_BOOK_CONTENT,
                new WrittenBookContent(Filterable.passThrough("Manuale di Sir Mod"), "Sir Mod", 0, pages, true));
        // The caller takes ownership of the stack and either inserts or drops it. It is never kept
        // by this class afterwards.
        return book;
    }

    /**
     * Static page text, one string per page; the array currently holds 41 entries. Lines are
     * wrapped by hand with newline characters to fit the narrow book page, so editing a line
     * usually means rewrapping its neighbours. Styling uses the standard Minecraft section-sign
     * codes: §6 gold, §l bold, §7 gray, §c red and §r reset. Since §r clears everything, a gray
     * block restates §7 at the start of every line. The text only describes behaviour implemented
     * elsewhere, including command names, argument ranges and permission nodes. No code checks it
     * against that behaviour, so it must be updated by hand whenever a command changes.
     */
    private static final String[] PAGES = {
            "§6§lSIR MOD§r\n\n" +
            "Tutte le funzioni girano\n" +
            "solo sul server.\n" +
            "Nessuno deve installare\n" +
            "niente, nemmeno chi\n" +
            "gioca da Bedrock con\n" +
            "Geyser.\n\n" +
            "Sfoglia per l'elenco\n" +
            "completo.",

            "§6§l/sparisci§r\n\n" +
            "Sparisci del tutto:\n" +
            "      finto messaggio di\n" +
            "uscita, invisibile,\n" +
            "niente collisioni,\n" +
            "immortale, fuori dalla\n" +
            "tab e dal conteggio\n" +
            "del server.\n\n" +
            "§7Ti vede solo chi ha\n" +
            "§7ixlatia.sparisci.vedi\n" +
            "§7dato apposta.\n" +
            "§7Essere op non basta.",

            "§6§lSparisci 2§r\n\n" +
            "Quando torni visibile\n" +
            "tutti ti rivedono\n" +
            "subito: non serve\n" +
            "uscire e rientrare.\n\n" +
            "Mostri, animali e le\n" +
            "altre IA non ti\n" +
            "prendono di mira e\n" +
            "non ti guardano.\n\n" +
            "Se uccidi qualcuno,\n" +
            "la morte usa una causa\n" +
            "vanilla senza mostrare\n" +
            "che sei stato tu.",

            "§6§l/nascondino§r\n\n" +
            "§lavvia casuale§r\n" +
            "<cercatori> <secondi>\n" +
            "§lavvia scelti§r\n" +
            "\"<nomi>\" <secondi>\n" +
            "§lferma§r  §lstato§r\n\n" +
            "Piu' cercatori? I nomi\n" +
            "separati da virgola:\n" +
            "§7\"Anna,Bruno,Carla\"§r",

            "§6§lNascondino 2§r\n\n" +
            "I tempi vanno da 1 a\n" +
            "999999 secondi, sia\n" +
            "la ricerca sia\n" +
            "l'attesa.\n\n" +
            "Durante l'attesa i\n" +
            "cercatori sono fermi\n" +
            "e accecati: non si\n" +
            "muovono e non vedono\n" +
            "niente.",

            "§6§lNascondino: regole§r\n\n" +
            "§limpostazioni§r\n" +
            "elenca tutto.\n" +
            "§limpostazioni§r\n" +
            "<regola> <valore>\n" +
            "cambia al volo.\n\n" +
            "§ltempo imposta§r\n" +
            "§ltempo aggiungi§r\n" +
            "per il cronometro.",

            "§6§lRegole 2§r\n\n" +
            "30 regole: velocita',\n" +
            "salto, vista notturna,\n" +
            "danno, distanza per\n" +
            "trovare, bagliore\n" +
            "finale, indizi,\n" +
            "bussola e altro.\n\n" +
            "§7Cambiano subito,\n" +
            "§7senza rilanciare.",

            "§6§lIndizi creativi§r\n\n" +
            "Ogni minuto ruotano:\n" +
            "caldo/freddo,\n" +
            "direzione, altezza,\n" +
            "luogo, movimento,\n" +
            "riparo e terreno.\n\n" +
            "§7C'e' il 15% di\n" +
            "§7riceverne due.",

            "§6§lLampo dell'indizio§r\n\n" +
            "Dopo l'indizio, solo\n" +
            "il cercatore vede il\n" +
            "nascosto brillare se\n" +
            "e' entro 25 blocchi,\n" +
            "per 3 secondi.\n\n" +
            "§7Il glowing finale\n" +
            "§7globale parte spento.",

            "§6§lNascondino 3§r\n\n" +
            "Il timer sta sopra la\n" +
            "barra dell'esperienza.\n\n" +
            "Per trovare qualcuno\n" +
            "clicca col tasto\n" +
            "destro sul giocatore.\n\n" +
            "Chi viene trovato\n" +
            "diventa cercatore.",

            "§6§l/autosmelt§r\n" +
            "[giocatore]\n\n" +
            "Solo due cose:\n" +
            "§lminerali§r rotti e\n" +
            "§lcibo dai mob§r.\n\n" +
            "Sabbia, ciottoli e\n" +
            "tronchi restano come\n" +
            "sono.\n\n" +
            "§7Per riavere il cibo\n" +
            "§7crudo mettilo da solo\n" +
            "§7nella griglia.",

            "§6§l/indistruttibile§r\n" +
            "[giocatore]\n\n" +
            "Attrezzi, armi,\n" +
            "armature ed elitre non\n" +
            "perdono piu'\n" +
            "durabilita'.\n\n" +
            "§6§l/velocitahopper§r\n" +
            "<1-1000>\n" +
            "Oggetti al secondo\n" +
            "negli hopper.\n" +
            "§7vanilla per tornare\n" +
            "§7al normale.",

            "§6§lAscensori d'acqua§r\n\n" +
            "Le colonne di bolle\n" +
            "sono 3 volte piu'\n" +
            "rapide di serie.\n\n" +
            "§l/velocitaascensore§r\n" +
            "<1-5> regola tutto.\n" +
            "§lsalita§r <1-5>\n" +
            "§ldiscesa§r <1-5>\n" +
            "§lvanilla§r torna a 1x.\n\n" +
            "§7Accetta anche 3.5.\n" +
            "§7Il nuoto normale non\n" +
            "§7cambia.",

            "§6§l/filtrohopper§r\n\n" +
            "Senza numero ricevi\n" +
            "1 hopper filtro.\n" +
            "Puoi scrivere una\n" +
            "quantita' da 1 a 64.\n\n" +
            "Nei magazzini basta\n" +
            "§l1 oggetto§r di scarto\n" +
            "invece di 41.\n\n" +
            "1. Piazzalo verso la\n" +
            "cassa.\n" +
            "2. Metti 1 oggetto\n" +
            "nel primo slot.\n" +
            "3. Fatto.",

            "§6§lHopper filtro 2§r\n\n" +
            "Niente comparatore,\n" +
            "niente torcia, niente\n" +
            "redstone.\n\n" +
            "Accetta solo cio' che\n" +
            "e' uguale al modello.\n" +
            "Il modello non esce\n" +
            "mai.\n\n" +
            "§7Piu' tipi? Un oggetto\n" +
            "§7per slot.",

            "§6§lHopper filtro 3§r\n\n" +
            "Il comparatore lo\n" +
            "legge come un filtro\n" +
            "classico da 41, quindi\n" +
            "i magazzini gia'\n" +
            "cablati funzionano\n" +
            "lo stesso.\n\n" +
            "§7Vuoto non accetta\n" +
            "§7nulla. Rinominato\n" +
            "§7torna normale.",

            "§6§l/spiainventario§r\n\n" +
            "Senza argomenti apre\n" +
            "una chest con tutte le\n" +
            "teste, online prima e\n" +
            "offline dopo.\n\n" +
            "Con <giocatore> apre\n" +
            "e modifica\n" +
            "l'inventario di\n" +
            "chiunque sia entrato\n" +
            "almeno una volta,\n" +
            "anche se offline.\n\n" +
            "§7elenco [filtro]\n" +
            "§7per la lista.",

            "§6§lSpia 2§r\n\n" +
            "Righe 1-3 zaino,\n" +
            "riga 4 hotbar,\n" +
            "riga 5: armatura,\n" +
            "mano secondaria,\n" +
            "corpo, cursore,\n" +
            "trascinamento e\n" +
            "stato.\n" +
            "Riga 6: sella.",

            "§6§lSpia 3§r\n\n" +
            "Le modifiche a chi e'\n" +
            "collegato si vedono\n" +
            "subito. Quelle a chi\n" +
            "e' offline finiscono\n" +
            "nel suo salvataggio\n" +
            "quando chiudi.\n\n" +
            "§7Il server non sa dove\n" +
            "§7sia il mouse: si vede\n" +
            "§7cosa tiene, non dove\n" +
            "§7punta.",

            "§6§lSpia 4§r\n\n" +
            "Passando sopra una\n" +
            "casella, il tooltip\n" +
            "dice come si chiama\n" +
            "e che numero di slot\n" +
            "e'.\n\n" +
            "§7Il nome sta solo\n" +
            "§7nella copia che vedi\n" +
            "§7tu: l'oggetto vero\n" +
            "§7non viene toccato.",

            "§6§l/nick§r\n\n" +
            "<soprannome> [colore]\n" +
            "<giocatore>\n" +
            "<soprannome> [colore]\n" +
            "§ltogli§r  §lelenco§r\n\n" +
            "Cambia il nome in\n" +
            "chat, nella tab e\n" +
            "sopra la testa.\n\n" +
            "§7Max 16 caratteri.",

            "§6§lNick 2§r\n\n" +
            "Il nome vero non\n" +
            "viene toccato: /tp,\n" +
            "LuckPerms, le squadre\n" +
            "e i salvataggi usano\n" +
            "sempre quello.\n\n" +
            "§7Anche la skin resta\n" +
            "§7la sua.",

            "§6§l/playtime§r\n\n" +
            "Un calendario del\n" +
            "tempo di gioco di\n" +
            "tutti: teste, poi\n" +
            "mese per mese, poi\n" +
            "i giorni, poi le\n" +
            "24 ore.\n\n" +
            "§7Conta anche il tempo\n" +
            "§7passato da sparito.",

            "§6§lPlaytime 2§r\n\n" +
            "Ogni casella mostra\n" +
            "il totale due volte:\n" +
            "\"2 ore 15 minuti\" e\n" +
            "sotto quello esatto\n" +
            "(02:15:32).\n\n" +
            "Oggi e quest'ora sono\n" +
            "segnati §c● in diretta§r\n" +
            "e salgono da soli.",

            "§6§lPlaytime 3§r\n\n" +
            "In cima all'elenco\n" +
            "il totale parte dalla\n" +
            "§lcreazione del mondo§r,\n" +
            "non da quando hai\n" +
            "messo la mod.\n\n" +
            "§7Il calendario invece\n" +
            "§7parte da quando la\n" +
            "§7mod ha iniziato a\n" +
            "§7registrare le date.",

            "§6§l/playtime importa§r\n\n" +
            "Legge i vecchi log\n" +
            "del server (che hanno\n" +
            "gia' data e ora di\n" +
            "ogni ingresso) e\n" +
            "riporta indietro il\n" +
            "calendario fino a\n" +
            "prima della mod.\n\n" +
            "§7Lo fa gia' da solo\n" +
            "§7a ogni avvio.",

            "§6§lPlaytime importa 2§r\n\n" +
            "Hai log di un server\n" +
            "precedente? Copiali\n" +
            "(nome originale, e'\n" +
            "li' che sta la data)\n" +
            "dentro la cartella\n" +
            "logs di questo server,\n" +
            "anche in una\n" +
            "sottocartella.\n\n" +
            "§7Poi rilancia il\n" +
            "§7comando.",

            "§6§lKeep inventory§r\n\n" +
            "E' sempre attiva in\n" +
            "tutte le dimensioni,\n" +
            "anche quelle aggiunte\n" +
            "da altre mod.\n\n" +
            "Se viene tolta, Sir Mod\n" +
            "la riaccende entro un\n" +
            "tick e la ricontrolla\n" +
            "prima di ogni morte.",

            "§6§lCasse bloccate§r\n\n" +
            "Le casse si aprono\n" +
            "anche con un blocco\n" +
            "pieno sopra.\n\n" +
            "Vale per chest,\n" +
            "trapped chest ed\n" +
            "ender chest, e anche\n" +
            "col gatto seduto\n" +
            "sopra.",

            "§6§l/enchantcorrotti§r\n\n" +
            "Incantesimi fino al\n" +
            "livello 255 da tavolo,\n" +
            "forzieri, mostri,\n" +
            "pesca e mercanti.\n" +
            "Escono anche quelli\n" +
            "normalmente\n" +
            "incompatibili.\n\n" +
            "§7livellomax <1-255>\n" +
            "§7probabilita <0-100>",

            "§6§l/anvilcorrotte§r\n\n" +
            "L'incudine unisce\n" +
            "tutti gli incantesimi\n" +
            "dei due oggetti e non\n" +
            "costa nessun livello.\n" +
            "Ripara anche l'oggetto.\n\n" +
            "§6§lFrost Walker§r\n" +
            "Congela anche la lava\n" +
            "e la fa diventare\n" +
            "magma block.",

            "§6§lComandi affidabili§r\n\n" +
            "/sparisci,\n" +
            "/autosmelt e\n" +
            "/indistruttibile hanno:\n\n" +
            "§lattiva§r  §ldisattiva§r\n" +
            "§lstato§r\n\n" +
            "Il comando senza parole\n" +
            "continua a fare toggle.\n" +
            "Puoi usarli anche su un\n" +
            "altro giocatore.",

            "§6§lNascondino live§r\n\n" +
            "§lpausa§r ferma timer\n" +
            "e movimento.\n" +
            "§lriprendi§r continua.\n" +
            "§lindizio§r forza il\n" +
            "prossimo indizio.\n" +
            "§lpartecipanti§r mostra\n" +
            "i ruoli online.\n\n" +
            "Pozioni e bagliore di\n" +
            "prima vengono ripristinati\n" +
            "alla fine.",

            "§6§l/fuochi§r\n\n" +
            "§lspettacolo§r <tipo>\n" +
            "arcobaleno, cuore,\n" +
            "stella, spirale,\n" +
            "finale o festa.\n\n" +
            "§lrazzo§r <forma>\n" +
            "<colori> [stile]\n\n" +
            "Sono sicuri: non fanno\n" +
            "danno e Bedrock li vede.",

            "§6§l/evento§r\n\n" +
            "§lannuncia§r <testo>\n" +
            "§lcountdown§r <secondi>\n" +
            "<testo>\n" +
            "§lsorteggio§r [vincitori]\n" +
            "§lferma§r  §lstato§r\n\n" +
            "/sorteggio e' anche un\n" +
            "comando diretto.\n" +
            "Spariti e spettatori non\n" +
            "vengono estratti.",

            "§6§lPlaytime preciso§r\n\n" +
            "Il tempo live usa un\n" +
            "orologio reale: il lag\n" +
            "non perde secondi.\n\n" +
            "§lperiodo§r <giocatore>\n" +
            "AAAA[-MM-GG-HH]\n" +
            "§lsettimana§r <giocatore>\n" +
            "AAAA-MM-GG\n\n" +
            "Settimana = lunedi'\n" +
            "fino a domenica.",

            "§6§l/ixlatia§r\n\n" +
            "Cruscotto dello staff:\n" +
            "§lstato§r, §lsalva§r,\n" +
            "§lricarica§r, §ltest§r,\n" +
            "§lpermessi§r.\n\n" +
            "Mostra versione, backend\n" +
            "LuckPerms, sistemi attivi,\n" +
            "round e razzi in coda.",

            "§6§lPermessi§r\n\n" +
            "Tutto passa da\n" +
            "LuckPerms.\n\n" +
            "ixlatia.sparisci\n" +
            "ixlatia.sparisci.altri\n" +
            "ixlatia.sparisci.elenco\n" +
            "ixlatia.sparisci.vedi\n" +
            "ixlatia.nascondino.avvia\n" +
            "ixlatia.autosmelt",

            "§6§lPermessi 2§r\n\n" +
            "ixlatia.autosmelt.altri\n" +
            "ixlatia.indistruttibile\n" +
            "ixlatia.indistruttibile\n" +
            ".altri\n" +
            "ixlatia.velocitahopper\n" +
            "ixlatia.velocitaascensore\n" +
            "ixlatia.filtrohopper\n" +
            "ixlatia.filtrohopper.altri\n" +
            "ixlatia.enchantcorrotti\n" +
            "ixlatia.anvilcorrotte\n" +
            "ixlatia.spiainventario\n" +
            "ixlatia.spiainventario\n" +
            ".modifica\n" +
            "ixlatia.nick\n" +
            "ixlatia.nick.altri\n" +
            "ixlatia.nick.elenco\n" +
            "ixlatia.playtime\n" +
            "ixlatia.playtime\n" +
            ".importa\n" +
            "ixlatia.infomod",

            "§6§lPermessi 3§r\n\n" +
            "ixlatia.fuochi\n" +
            "ixlatia.fuochi.altri\n" +
            "ixlatia.evento\n" +
            "ixlatia.gestione\n" +
            "ixlatia.gestione.ricarica\n" +
            "ixlatia.gestione.test\n\n" +
            "§7/ixlatia permessi\n" +
            "§7mostra i gruppi completi.",

            "§6§lConfigurazione§r\n\n" +
            "config/ixlatia/\n" +
            "config.json\n\n" +
            "Da li' si regolano\n" +
            "tutti i valori senza\n" +
            "usare i comandi.\n\n" +
            "Lo stato dei giocatori\n" +
            "sta in state.json e\n" +
            "sopravvive ai riavvii."
    };
}
