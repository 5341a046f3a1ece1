/*
 * Holds one candidate address for a host, with success and failure counters and a bit history of
 * recent attempts kept in a BigInteger. success and fail shift that history. HostStore counts its
 * set bits as the address's score and saves it as hex text.
 */
package com.synetec.api.gateway.dns;

import com.synetec.api.gateway.config.GatewayConstants;

import java.math.BigInteger;
import java.util.Arrays;

public class IPInfo {
    private String ip;
    private final int port;
    private int failCount = 0;
    private int successCount = 0;
    private boolean isFromServer = false;
    private double score = 0;
    String initValue;
    /**
     * Bit 0 is the latest attempt, set for a success. It starts as 64 set bits, built from sixteen
     * hex f digits.
     */
    private BigInteger roundCheck;

    public void setRoundCheck(String roundCheck) {
        // Parses hexadecimal text; a string that is not valid hex throws NumberFormatException.
        this.roundCheck = new BigInteger(roundCheck, 16);
    }

    public void resetRoundCheck() {
        setRoundCheck(initValue);
    }

    public BigInteger getRoundCheck() {
        return roundCheck;
    }

    public boolean isFromServer() {
        return isFromServer;
    }

    public void setFromServer(boolean fromServer) {
        isFromServer = fromServer;
    }

    public IPInfo(String ip, int port) {
        char[] arr = new char[16];
        Arrays.fill(arr, 'f');
        initValue = new String(arr);
        this.roundCheck = new BigInteger(initValue, 16);
        this.ip = ip;
        this.port = port;
    }

    /**
     * Copies every field, overwriting the freshly built all-ones history with the source's.
     * BigInteger is immutable, so sharing it means later success or fail calls replace the value
     * rather than change it.
     */
    public IPInfo(IPInfo bean) {
        char[] arr = new char[16];
        Arrays.fill(arr, 'f');
        initValue = new String(arr);
        this.roundCheck = new BigInteger(initValue, 16);
        this.ip = bean.ip;
        this.port = bean.port;
        this.failCount = bean.failCount;
        this.successCount = bean.successCount;
        this.isFromServer = bean.isFromServer;
        this.score = bean.score;
        this.roundCheck = bean.roundCheck;
        this.initValue = bean.initValue;
    }


    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getPort() {
        return port;
    }

    public void success() {
        successCount++;
        // Resets to zero when the increment overflows past Integer.MAX_VALUE into a negative
        // value.
        if (successCount < 0) {
            successCount = 0;
        }
        // For example, with history 0110 and CHECK_BIT_COUNT above 3, a success yields 1101 and a
        // fail would yield 1100. The bit shifted into index CHECK_BIT_COUNT is cleared.
        this.roundCheck = this.roundCheck.shiftLeft(1).clearBit(GatewayConstants.CHECK_BIT_COUNT).setBit(0);
    }

    public void fail() {
        failCount++;
        if (failCount < 0) {
            failCount = 0;
        }
        this.roundCheck = this.roundCheck.shiftLeft(1).clearBit(GatewayConstants.CHECK_BIT_COUNT).clearBit(0);
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
