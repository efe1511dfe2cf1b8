/*
 * Picks a random int in a half-open range, returning 0 when the lower bound is negative or the
 * bounds are reversed.
 */
package com.cmcm.cmgame.utils;

import java.util.Random;

public class RandomUtils {

    public static int randomBelow(int maxNum){
        // A maxNum below 1 gives 0; otherwise the result lies in [0, maxNum), e.g. 3 gives 0, 1 or
        // 2.
        if(maxNum < 1){
            return 0;
        }
        return randomInRange(0,maxNum);
    }

    /**
     * 随机数范围，比如randomInRange(0,100)将产生[0,100)之间的随机数; equal bounds give min.
     */
    public static int randomInRange(int min,int max){
        if(min < 0 || min > max){
            return 0;
        }
        if(min == max){
            return min;
        }
        Random r = new Random();
        return min + r.nextInt(max - min);
    }
}
