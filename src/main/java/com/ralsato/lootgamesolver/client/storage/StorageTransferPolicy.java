package com.ralsato.lootgamesolver.client.storage;

public final class StorageTransferPolicy {
    private StorageTransferPolicy() {}

    /** A transfer is confirmed when the source lost exactly as many items as the destination gained. */
    public static boolean confirmed(int sourceBefore, int sourceAfter,
            int destinationBefore, int destinationAfter) {
        if (sourceBefore < 0 || sourceAfter < 0 || destinationBefore < 0
                || destinationAfter < 0) {
            return false;
        }
        // Any negative count rejects the transfer, and so does a move of nothing. For example,
        // 10→7 with 0→3 is confirmed, while 10→7 with 0→4 is not.
        int removed = sourceBefore - sourceAfter;
        int received = destinationAfter - destinationBefore;
        return removed > 0 && removed == received;
    }
}
