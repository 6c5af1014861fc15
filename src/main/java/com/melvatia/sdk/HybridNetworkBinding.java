/*
 * Combines two NetworkBinding instances behind one interface. prepareChannel decides which of them
 * becomes activeBinding, and most calls then reach only that one. openChannel opens just the
 * active binding once prepareChannel has run, and both bindings before that. multiChannelReady
 * records that prepareChannel has run, whatever its result.
 */
package com.melvatia.sdk;

import android.content.Context;
import android.net.Network;

import java.util.List;

/**
 * Delegates every call to activeBinding, preferring the primary binding and falling back to the
 * secondary; release and close also reach a secondary that is not active. At least one
 * constructor argument must be non-null, or every delegated call throws NullPointerException.
 */
class HybridNetworkBinding implements NetworkBinding {
    /**
     * Set by prepareChannel on success and failure alike; volatile, so openChannel on another
     * thread sees the change.
     */
    private volatile boolean multiChannelReady = false;
    private NetworkBinding primaryBinding;
    private NetworkBinding secondaryBinding;
    /**
     * Starts as the primary when there is one, else the secondary. Only prepareChannel changes it
     * afterwards.
     */
    private NetworkBinding activeBinding;

    HybridNetworkBinding(NetworkBinding aBinding, NetworkBinding bBinding) {
        primaryBinding = aBinding;
        secondaryBinding = bBinding;

        if(aBinding!=null) {
            activeBinding = aBinding;
        } else {
            activeBinding = bBinding;
        }
    }

    @Override
    public boolean isSupportedIndex(int index) {
        // This and the other plain delegating methods reflect only activeBinding, so their results
        // can change once prepareChannel falls back to the secondary.
        return activeBinding.isSupportedIndex(index);
    }

    @Override
    public Network getNetwork() {
        return activeBinding.getNetwork();
    }


    @Override
    public int prepareChannel(Context context) {
        int error;
        // The primary is tried first and kept on result 0. On any other result, or with no
        // primary, the secondary becomes active and its result is returned as it is, even when
        // nonzero. With neither binding the result is -109 and activeBinding stays unchanged.
        if(primaryBinding!=null) {
            error = primaryBinding.prepareChannel(context);
            if(error== 0) {
                activeBinding = primaryBinding;
                CooperLog.debug("HybridNetworkBinding prepareMultipleChannel A:["+primaryBinding.getTypeName()+"], success, error:"+error);
                multiChannelReady = true;
                return 0;
            } else {
                CooperLog.error("HybridNetworkBinding prepareMultipleChannel A:["+primaryBinding.getTypeName()+"], failed, error:"+error);
            }
        }
        if(secondaryBinding!=null) {
            error = secondaryBinding.prepareChannel(context);
            activeBinding = secondaryBinding;
            CooperLog.debug("HybridNetworkBinding prepareMultipleChannel B:["+secondaryBinding.getTypeName()+"], error:"+error);
        } else {
            error = -109;
        }
        // Set even on failure, so a later openChannel opens only the active binding instead of
        // both.
        multiChannelReady = true;
        return error;
    }

    @Override
    public int getNetworkType() {
        return activeBinding.getNetworkType();
    }

    @Override
    public String getIdentifier() {
        return activeBinding.getIdentifier();
    }

    @Override
    public String getTypeName() {
        return activeBinding.getTypeName();
    }

    @Override
    public long getStartTime() {
        return activeBinding.getStartTime();
    }

    @Override
    public List<String> getAddresses() {
        return activeBinding.getAddresses();
    }

    @Override
    public String getDescription() {
        return activeBinding.getDescription();
    }

    @Override
    public int connect(Context context, boolean a, boolean b, boolean c) {
        return activeBinding.connect(context,a,b,c);
    }

    @Override
    public int openChannel(Context context) {
        if(multiChannelReady) {
            return activeBinding.openChannel(context);
        }
        int error = 0;
        // Before prepareChannel has run, both bindings are opened. A primary result of 3 stops
        // here. Any other primary result is discarded in favour of the secondary's, and with no
        // secondary the primary's result stands (0 with neither).
        if(primaryBinding!=null) {
            error = primaryBinding.openChannel(context);
            if(error==3) {
                return error;
            }
        }
        if(secondaryBinding!=null) {
            error = secondaryBinding.openChannel(context);
        } else if(primaryBinding==null) {
            error = 0;
        }
        return error;
    }

    @Override
    public int setTimeout(int timeout) {
        return activeBinding.setTimeout(timeout);
    }

    @Override
    public int release(Context context) {
        // openChannel before prepareChannel may have opened the secondary beside the active binding.
        if (secondaryBinding != null && secondaryBinding != activeBinding) {
            secondaryBinding.release(context);
        }
        return activeBinding.release(context);
    }

    @Override
    public int connectWithRetry(Context context, boolean a) {
        return activeBinding.connectWithRetry(context,a);
    }

    @Override
    public void close(Context context) {
        // Same rule as release: a secondary that is not active is closed first, then the active
        // binding.
        if (secondaryBinding != null && secondaryBinding != activeBinding) {
            secondaryBinding.close(context);
        }
        activeBinding.close(context);
    }

    @Override
    public int getStatus() {
        return activeBinding.getStatus();
    }

    @Override
    public String getProperty(String key) {
        return activeBinding.getProperty(key);
    }

    @Override
    public boolean hasFlag(int key) {
        return activeBinding.hasFlag(key);
    }

    @Override
    public int getValueFor(int key) {
        return activeBinding.getValueFor(key);
    }

    @Override
    public int getLastError() {
        return activeBinding.getLastError();
    }

    @Override
    public String getIp() {
        return activeBinding.getIp();
    }

    @Override
    public int getPort() {
        return activeBinding.getPort();
    }
}
