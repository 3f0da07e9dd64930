package it.ixlatia.spy;

import it.ixlatia.IxlaTia;
import it.ixlatia.mixin.PlayerDataStorageAccessor;
import it.ixlatia.mixin.PlayerListAccessor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.Util;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.PlayerDataStorage;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Un giocatore che non e' online, visto direttamente dal file in
 * world/playerdata.
 *
 * Le sessioni aperte per lo stesso giocatore sono una sola istanza condivisa
 * (ACTIVE), cosi' tutte le finestre lavorano sugli stessi dati. Se il
 * giocatore si collega mentre lo si modifica, i cambiamenti vengono applicati
 * alla sua entita' invece che al file.
 */
public final class OfflineSpy implements SpiedPlayer {
    /** Numero degli slot d'inventario salvati nel tag "Inventory" del giocatore (armatura e
     *  mano secondaria stanno a parte dentro il tag "equipment"). */
    private static final int STORED_SLOTS = Inventory.INVENTORY_SIZE;
    /**
     * All fields are owned by the one shared instance in ACTIVE, and every open window sees the
     * same changes.
     */
    private final MinecraftServer server;
    private final KnownPlayer nameAndId;
    /**
     * The whole compound read from the file; on saving, the file is read again so the keys this
     * class does not touch are written back as they stand then. It is used when the file is gone.
     */
    private final CompoundTag root;
    private final NonNullList<ItemStack> items = NonNullList.withSize(STORED_SLOTS, ItemStack.EMPTY);
    private final EntityEquipment equipment;
    private boolean dirty;

    private OfflineSpy(MinecraftServer server, KnownPlayer nameAndId, CompoundTag root, EntityEquipment equipment) {
        this.server = server;
        this.nameAndId = nameAndId;
        this.root = root;
        this.equipment = equipment;
    }

    /**
     * L'istanza attiva per ogni giocatore con un menu aperto, con quanti
     * menu la stanno usando. Modifica condivisa in memoria: tutte le
     * finestre leggono e scrivono la stessa cosa, e la sessione sparisce
     * quando si chiude l'ultima.
     */
    private static final class ActiveSession {
        final OfflineSpy spy;
        int viewers = 1;

        ActiveSession(OfflineSpy spy) {
            this.spy = spy;
        }
    }

    /**
     * The key is the UUID of the player being viewed; access goes through the class lock, in load
     * and in flush.
     */
    private static final Map<UUID, ActiveSession> ACTIVE = new HashMap<>();

    /**
     * Carica il file del giocatore, oppure riusa la sessione gia' aperta per
     * lui.
     *
     * @return la sessione condivisa, oppure null se il file manca o non si riesce a leggerlo
     */
    @Nullable
    public static synchronized OfflineSpy load(MinecraftServer server, KnownPlayer nameAndId) {
        // A session already open is shared and its viewer count grows, so every load must be
        // matched by one flush.
        ActiveSession running = ACTIVE.get(nameAndId.id());
        if (running != null) {
            running.viewers++;
            return running.spy;
        }
        Path file = playerDataDir(server).resolve(nameAndId.id() + ".dat");
        if (!Files.isRegularFile(file)) {
            return null;
        }
        CompoundTag root;
        try {
            // The heap limit is off, so a player file of any size can be read.
            root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (Exception error) {
            IxlaTia.LOGGER.error("Spia inventario: lettura offline di {} non riuscita", nameAndId.name(), error);
            return null;
        }
        ValueInput input = TagValueInput.create(ProblemReporter.DISCARDING, server.registryAccess(), root);
        // A file with no "equipment" tag gives empty equipment rather than failing.
        EntityEquipment equipment = input.read("equipment", EntityEquipment.CODEC).orElseGet(EntityEquipment::new);
        OfflineSpy spy = new OfflineSpy(server, nameAndId, root, equipment);
        for (ItemStackWithSlot entry : input.listOrEmpty("Inventory", ItemStackWithSlot.CODEC)) {
            // Slots outside 0 to 35, such as entries with a negative slot, are dropped here and so
            // are lost on the next save.
            if (entry.isValidInContainer(STORED_SLOTS)) {
                spy.items.set(entry.slot(), entry.stack());
            }
        }
        ACTIVE.put(nameAndId.id(), new ActiveSession(spy));
        return spy;
    }

    /** Lo storage giusto per aprire e salvare il file del server corrente. */
    public static PlayerDataStorage storage(MinecraftServer server) {
        return ((PlayerListAccessor) server.getPlayerList()).ixlatia$playerIo();
    }

    /** La cartella playerdata del server corrente. */
    public static Path playerDataDir(MinecraftServer server) {
        return ((PlayerDataStorageAccessor) storage(server)).ixlatia$playerDir().toPath();
    }

    @Override
    public UUID uuid() {
        return nameAndId.id();
    }

    @Override
    public String name() {
        return nameAndId.name();
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    @Nullable
    public ServerPlayer online() {
        return null;
    }

    @Override
    public ItemStack getItem(int inventorySlot) {
        if (inventorySlot >= 0 && inventorySlot < STORED_SLOTS) {
            return items.get(inventorySlot);
        }
        EquipmentSlot slot = Inventory.EQUIPMENT_SLOT_MAPPING.get(inventorySlot);
        return slot != null ? equipment.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int inventorySlot, ItemStack stack) {
        // Any write marks the data as changed, even one outside the known slots that changes
        // nothing.
        dirty = true;
        if (inventorySlot >= 0 && inventorySlot < STORED_SLOTS) {
            items.set(inventorySlot, stack);
            return;
        }
        EquipmentSlot slot = Inventory.EQUIPMENT_SLOT_MAPPING.get(inventorySlot);
        if (slot != null) {
            equipment.set(slot, stack);
        }
    }

    @Override
    public synchronized void flush() {
        // The class lock guards ACTIVE, and the instance lock keeps two flushes of this instance
        // from running at once.
        synchronized (OfflineSpy.class) {
            ActiveSession session = ACTIVE.get(nameAndId.id());
            // Only the instance still registered for this UUID is counted down; an old one left
            // over after its session closed leaves the map alone.
            if (session != null && session.spy == this) {
                session.viewers--;
                if (session.viewers <= 0) {
                    ACTIVE.remove(nameAndId.id());
                }
            }
        }
        // The data is written on every flush, not only the last one, so each window that closes
        // saves the shared state.
        if (!dirty) {
            return;
        }
        // If the player is online now, writing the file is pointless because the server's own save
        // would overwrite it.
        ServerPlayer live = server.getPlayerList().getPlayer(nameAndId.id());
        if (live != null) {
            // Il giocatore si e' collegato mentre lo guardavamo: il file verrebbe
            // sovrascritto dal salvataggio normale, quindi applico dal vivo.
            for (int slot = 0; slot < STORED_SLOTS; slot++) {
                live.getInventory().setItem(slot, items.get(slot));
            }
            for (EquipmentSlot slot : Inventory.EQUIPMENT_SLOT_MAPPING.values()) {
                live.setItemSlot(slot, equipment.get(slot));
            }
            live.containerMenu.broadcastChanges();
            live.inventoryMenu.broadcastChanges();
            dirty = false;
            IxlaTia.LOGGER.info("Spia inventario: {} si e' collegato durante la modifica, cambiamenti applicati dal vivo.",
                    nameAndId.name());
            return;
        }
        if (writeToDisk()) {
            dirty = false;
        }
    }

    private boolean writeToDisk() {
        try (ProblemReporter.ScopedCollector reporter = new ProblemReporter.ScopedCollector(
                () -> "spiainventario/" + nameAndId.name(), IxlaTia.LOGGER)) {
            TagValueOutput output = TagValueOutput.createWithContext(reporter, server.registryAccess());
            ValueOutput.TypedOutputList<ItemStackWithSlot> list = output.list("Inventory", ItemStackWithSlot.CODEC);
            for (int slot = 0; slot < STORED_SLOTS; slot++) {
                ItemStack stack = items.get(slot);
                if (!stack.isEmpty()) {
                    list.add(new ItemStackWithSlot(slot, stack));
                }
            }
            // Empty equipment is not stored, so replaceKey removes the old key instead of keeping
            // stale armour.
            if (!equipment.isEmpty()) {
                output.store("equipment", EntityEquipment.CODEC, equipment);
            }
            Path dir = playerDataDir(server);
            Path real = dir.resolve(nameAndId.id() + ".dat");
            // Rimetto i tag dentro al compound del file com'e' adesso, cosi' le chiavi che non
            // tocchiamo (anche quelle salvate dal server dopo il caricamento) restano com'erano.
            CompoundTag root = Files.isRegularFile(real) ? NbtIo.readCompressed(real, NbtAccounter.unlimitedHeap()) : this.root;
            CompoundTag produced = output.buildResult();
            replaceKey(root, produced, "Inventory");
            replaceKey(root, produced, "equipment");
            // The current data version is stamped on, so the game does not run a data upgrade on
            // the saved inventory again.
            NbtUtils.addCurrentDataVersion(root);
            // The temporary file is made in the same folder so the replacement stays on one disk;
            // the previous file is kept as ".dat_old".
            Path temp = Files.createTempFile(dir, nameAndId.id() + "-", ".dat");
            try {
                NbtIo.writeCompressed(root, temp);
                Path backup = dir.resolve(nameAndId.id() + ".dat_old");
                Util.safeReplaceFile(real, temp, backup);
            } finally {
                // Gone after a replacement; after a failed write it is removed here.
                Files.deleteIfExists(temp);
            }
            IxlaTia.LOGGER.info("Spia inventario: salvato l'inventario offline di {}.", nameAndId.name());
            return true;
        } catch (Exception error) {
            IxlaTia.LOGGER.error("Spia inventario: salvataggio offline di {} non riuscito", nameAndId.name(), error);
            // On failure dirty stays true, so a later flush tries to save again.
            return false;
        }
    }

    private static void replaceKey(CompoundTag target, CompoundTag produced, String key) {
        if (produced.contains(key)) {
            target.put(key, produced.get(key));
        } else {
            target.remove(key);
        }
    }

    @Override
    public boolean stillValid() {
        return true;
    }
}
