/*
 * Looks up the sorter's drop-off packet and its sender by class name each time they are needed, so
 * nothing is loaded when the mod is absent. A Session sends one request and registers on the Forge
 * event bus to read the server's chat reply, which sets response once. close must be called to
 * unregister it.
 */
package com.ralsato.lootgamesolver.client.storage;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Optional InventoryBogoSorter "drop off": asks the server to put the inventory into nearby
 * containers. Reached by reflection only; without the mod it is never available.
 */
public final class BogoDropOffBridge {
    private static final String NETWORK = "com.cleanroommc.bogosorter.common.network.";

    private BogoDropOffBridge() {}

    public static boolean available() {
        return request() != null && sender() != null;
    }

    /** Player and world present, no screen, nothing on the cursor and not hurt. */
    public static boolean safeToRequest(Minecraft mc) {
        return mc != null && mc.field_71439_g != null && mc.field_71441_e != null && mc.field_71462_r == null
                && mc.field_71439_g.field_71071_by.func_70445_o() == null && mc.field_71439_g.field_70737_aN <= 0;
    }

    private static Class<?> request() {
        try {
            return Class.forName(NETWORK + "CDropOff");
        } catch (ClassNotFoundException | LinkageError absent) {
            return null;
        }
    }

    private static Method sender() {
        try {
            // The sender is the static sendToServer(IPacket) on NetworkHandler; all three classes
            // must load for available to be true.
            return Class.forName(NETWORK + "NetworkHandler").getMethod("sendToServer", Class.forName(NETWORK + "IPacket"));
        } catch (ReflectiveOperationException | LinkageError absent) {
            return null;
        }
    }

    /** One request; the server's chat answer tells how it went. */
    public static final class Session {
        /**
         * Set at most once: onChat ignores every message after the first match.
         */
        private volatile int response;
        private boolean listening;

        /** Sends the request and listens for the answer; false when it could not be sent. */
        public boolean start() {
            try {
                // A static call, so the target is null, and the request is built with its
                // no-argument constructor. A missing class makes sender() or request() null, and
                // the resulting NullPointerException is caught as a RuntimeException, giving
                // false.
                sender().invoke(null, request().getConstructor().newInstance());
            } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
                return false;
            }
            // Registered only after a successful send, so a failed start needs no close.
            MinecraftForge.EVENT_BUS.register(this);
            listening = true;
            return true;
        }

        /** 0 waiting, above 0 items were moved, below 0 throttled or failed. */
        public int response() { return response; }

        @SubscribeEvent
        public void onChat(ClientChatReceivedEvent event) {
            if (event == null || event.message == null || response != 0) return;
            // Matches on lower-cased plain text. Throttling wording gives -1, a message mentioning
            // both moved and container gives 1, and anything else leaves the session waiting.
            String text = event.message.func_150260_c().toLowerCase(Locale.ROOT);
            if (text.contains("throttl") || text.contains("too fast")) response = -1;
            else if (text.contains("moved") && text.contains("container")) response = 1;
        }

        public void close() {
            // The listening flag makes a repeated close, or a close after a failed start, do
            // nothing.
            if (!listening) return;
            listening = false;
            MinecraftForge.EVENT_BUS.unregister(this);
        }
    }
}
