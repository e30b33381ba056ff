/*
 * Derives an eight-value response from an eight-value key and a 32-bit challenge. The low bytes of
 * the key are packed into two 32-bit words. Each word goes through rotateStep as many times as one
 * half of the challenge says, then both are unpacked back into eight byte values in the key's
 * layout. The debug flag only gates logging.
 */
package us.nortera.android.sdk;

class ChallengeCipher
{
    private static boolean debug = false;

    /**
     * key needs at least eight elements, or the copy loop throws ArrayIndexOutOfBoundsException.
     * Elements past the eighth are ignored, and the caller's array is not written to.
     */
    static int[] computeResponse( int[] key, int challenge )
    {

        int[] msgArray = new int[8];
        for ( int i = 0; i < msgArray.length; i++ )
            msgArray[i] = key[i];


        int A, B, C, D, E, F, G, H;
        // Only the low byte of each key element counts, so 0x1FF and 0xFF give the same response.
        A = msgArray[0] = msgArray[0] & 0x000000FF;
        B = msgArray[1] = msgArray[1] & 0x000000FF;
        C = msgArray[2] = msgArray[2] & 0x000000FF;
        D = msgArray[3] = msgArray[3] & 0x000000FF;
        E = msgArray[4] = msgArray[4] & 0x000000FF;
        F = msgArray[5] = msgArray[5] & 0x000000FF;
        G = msgArray[6] = msgArray[6] & 0x000000FF;
        H = msgArray[7] = msgArray[7] & 0x000000FF;

        // K packs bytes 4..7, L packs bytes 0..3 (little endian)
        int K = (H << 24);
        K |= (G << 16);
        K |= (F << 8);
        K |= E;

        if ( debug ) DiceLog.debug( "CK K=", Integer.toHexString(K) );

        int L = (D << 24);
        L |= (C << 16);
        L |= (B << 8);
        L |= A;

        if ( debug ) DiceLog.debug( "CK C=", Integer.toHexString(L) );

        if (debug) DiceLog.debug( "CK CHALLENGE BEFORE=", Integer.toHexString(challenge) );
        if (debug) DiceLog.debug( "CK CHALLENGE BEZ ZNAKU =", Integer.toHexString(challenge & 0x0000FFFF) );
        if (debug) DiceLog.debug( "CK CHALLENGE BEZ ZNAKU >>16 =", Integer.toHexString((challenge & 0xFFFF0000) >> 16) );


        // The high half of the challenge sets K's step count: 0x00030002 gives 3 here and 2 for L
        // below. Because >> keeps the sign, a challenge with bit 31 set gives a negative count,
        // and K is not stepped at all.
        int count = (challenge & 0xFFFF0000) >> 16;
        for (int i = 0; i < count; i++)
        {
            K = rotateStep( K );
        }

        if ( debug ) DiceLog.debug( "CK K2=", Integer.toHexString(K) );

        count = challenge & 0x0000FFFF;
        for (int i = 0; i < count; i++)
        {
            L = rotateStep( L );
        }

        if ( debug ) DiceLog.debug( "CK C2=", Integer.toHexString(L) );

        // Unpacking mirrors the packing: output 0..3 come from L, lowest byte first, and output
        // 4..7 come from K.
        A = (L & 0x000000FF);
        B = (L & 0x0000FF00);
        B = (B >> 8);

        C = (L & 0x00FF0000);
        C = (C >> 16);

        D = (L & 0xFF000000);
        // >>> keeps the sign bit from spreading, so D stays within 0..255. The lower bytes are
        // masked below bit 31 first, so plain >> is enough for them.
        D = (D >>> 24);


        E = (K & 0x000000FF);
        F = (K & 0x0000FF00);
        F = (F >> 8);

        G = (K & 0x00FF0000);
        G = (G >> 16);

        H = (K & 0xFF000000);
        H = (H >>> 24);

        msgArray[0] = A;
        msgArray[1] = B;
        msgArray[2] = C;
        msgArray[3] = D;
        msgArray[4] = E;
        msgArray[5] = F;
        msgArray[6] = G;
        msgArray[7] = H;


        if ( debug )
        {
            DiceLog.debug( "CK OUT 0:", Integer.toHexString(msgArray[0]) );
            DiceLog.debug( "CK OUT 1:", Integer.toHexString(msgArray[1]) );
            DiceLog.debug( "CK OUT 2:", Integer.toHexString(msgArray[2]) );
            DiceLog.debug( "CK OUT 3:", Integer.toHexString(msgArray[3]) );
            DiceLog.debug( "CK OUT 4:", Integer.toHexString(msgArray[4]) );
            DiceLog.debug( "CK OUT 5:", Integer.toHexString(msgArray[5]) );
            DiceLog.debug( "CK OUT 6:", Integer.toHexString(msgArray[6]) );
            DiceLog.debug( "CK OUT 7:", Integer.toHexString(msgArray[7]) );
        }

        return msgArray;
    }



    /**
     * Shifts the value left one bit and, when the bit shifted out was set, XORs in 0xD0000001. For
     * example, 0x80000000 becomes 0xD0000001, and 0x00000001 becomes 0x00000002.
     */
    private static int rotateStep( int value )
    {
        if ( (value & 0x80000000) != 0 )
            value = (value << 1) ^ 0xD0000001;
        else
            value = value << 1;

        return value;
    }
}
