/*
 * Holds counters, a 16-int block buffer and an 8-int state array; reset zeroes all of them so an
 * instance can be reused.
 */
package util;

import java.util.Arrays;

class LSW_CTX {

    int    Numbytes;
    int    Hashblock;
    int[] Numblocks= new int[2];
    int    Tailbits;
    int[] Mblock = new int[16];
    int[] H = new int[8];

    public void reset(){
        Tailbits = 0;
        Numbytes = 0;
        Hashblock = 0;
        Arrays.fill(Numblocks, 0);
        Arrays.fill(Mblock, 0);
        Arrays.fill(H, 0);
    }
}
