/*
 * Polls the magnetic, IC and RF readers on one background thread and reports each outcome through
 * the matching callback. searchCard sets an enabled flag, a timeout and a start time for each bit
 * of searchType, and starts the thread if none is running. The thread checks each enabled kind
 * every 200 ms until one finds a card or all flags are cleared. A card found by any kind ends the
 * whole search, while a timeout or error disables only that kind. Callbacks run on the polling
 * thread, not the caller's.
 */
package com.evretec.smartposapi.card;

import com.evretec.command.magcard.CmdMagcard;
import com.evretec.exception.SDKException;

/**
 * 搜卡类
 *      检测刷磁卡、插入IC&RF卡，提供检测超时功能，回调方式返回检测信息
 */

public class CardReader {

    /**
     * These are the result codes for the mag and IC callbacks. On a swipe the mag callback
     * receives the raw reader status instead of SUCCESS.
     */
    public final static int SUCCESS = 0;
    public final static int FAIL = -1;
    public final static int OVERTIME = 1;

    private static CardReader self = null;
    public static CardReader getInstance() {
        if (self == null) {
            self = new CardReader();
        }
        return self;
    }

    private CardReader() {
    }

    /**
     * Enabled flag for each kind; the thread ends once all three are false.
     */
    private boolean magcOpen = false, icOpen = false, rfOpen = false;
    private boolean isStartSearch = false;

    /**
     * Timeouts are kept in milliseconds and measured from the matching start time.
     */
    private long magTimeout = 0;
    private long icTimeout = 0;
    private long rfTimeout = 0;

    private long magStartTime = 0;
    private long icStartTime = 0;
    private long rfStartTime = 0;

    private SearchCardThread searchCardThread = null;
    /**
     * Used when the caller passes 0. The seconds overload multiplies it by 1000, giving 9999999000
     * ms, while the milliseconds overload uses 9999999 ms, about 2.8 hours.
     */
    private final long MAX_TIMEOUT = 9999999L;

    private MagCardSearchCallback magCardSearchCallback = null;
    private IcCardSearchCallback icCardSearchCallback = null;
    private RfSearchCallback rfSearchCallback = null;

    /**
     * 开始搜索
     * @param searchType  搜卡类型
     * @param timeout_seconds 设置刷卡、插卡或寻卡超时时间，单位：秒
     *
     */
    public synchronized void searchCard(int searchType, int timeout_seconds) {
        if ((searchType & 0x01) == 0x01) {
            try {
                // A failure here is only logged; the magnetic flag is still set and polling still
                // begins.
                CmdMagcard.getInstance().openMagCardReader();
            } catch (SDKException e1) {
                e1.printStackTrace();
            }
            this.magcOpen = true;
            this.magTimeout = timeout_seconds==0? MAX_TIMEOUT:timeout_seconds;
            this.magTimeout *= 1000;
            this.magStartTime = System.currentTimeMillis();
        }

        if ((searchType & 0x02) == 0x02) {
            this.icOpen = true;
            this.icTimeout = timeout_seconds==0? MAX_TIMEOUT:timeout_seconds;
            this.icTimeout *= 1000;
            this.icStartTime = System.currentTimeMillis();
        }

        if ((searchType & 0x04) == 0x04) {
            this.rfOpen = true;
            this.rfTimeout = timeout_seconds==0? MAX_TIMEOUT:timeout_seconds;
            this.rfTimeout *= 1000;
            this.rfStartTime = System.currentTimeMillis();
        }

        // A new thread starts only after endSearch or an emptied loop has cleared this reference.
        if (searchCardThread == null) {
            isStartSearch = true;
            searchCardThread = new SearchCardThread();
            searchCardThread.start();
        }
    }

    /**
     * 开始搜索
     * @param searchType  搜卡类型
     * @param timeout_mseconds 设置刷卡、插卡或寻卡超时时间，单位：毫秒
     *
     */
    public synchronized void searchCard(int searchType, long timeout_mseconds) {
        if ((searchType & 0x01) == 0x01) {
            try {
                CmdMagcard.getInstance().openMagCardReader();
            } catch (SDKException e1) {
                e1.printStackTrace();
            }
            this.magcOpen = true;
            this.magTimeout = timeout_mseconds==0? MAX_TIMEOUT:timeout_mseconds;
            this.magStartTime = System.currentTimeMillis();
        }
        if ((searchType & 0x02) == 0x02) {
            this.icOpen = true;
            this.icTimeout = timeout_mseconds==0? MAX_TIMEOUT:timeout_mseconds;
            this.icStartTime = System.currentTimeMillis();
        }
        if ((searchType & 0x04) == 0x04) {
            this.rfOpen = true;
            this.rfTimeout = timeout_mseconds==0? MAX_TIMEOUT:timeout_mseconds;
            this.rfStartTime = System.currentTimeMillis();
        }
        if (searchCardThread == null) {
            isStartSearch = true;
            searchCardThread = new SearchCardThread();
            searchCardThread.start();
        }
    }

    /**
     * 停止搜索
     */
    public void stopSearch(int searchType) {
        if ((searchType & 0x01) == 0x01) {
            magcOpen = false;
            try {
                CmdMagcard.getInstance().colsedMagCardReader();
            } catch (SDKException e) {
                e.printStackTrace();
            }
        }
        if ((searchType & 0x02) == 0x02) {
            icOpen = false;
        }
        if ((searchType & 0x04) == 0x04) {
            rfOpen = false;
        }
    }

    /**
     * 停止检测。
     */
    public void closeCardReader() {
        try {
            CmdMagcard.getInstance().stopSearch();
        } catch (SDKException e) {
            e.printStackTrace();
        }
    }

    public void setMagCardSearchCallback(MagCardSearchCallback magCardSearchCallback) {
        this.magCardSearchCallback = magCardSearchCallback;
    }

    public void setIcCardSearchCallback(IcCardSearchCallback icCardSearchCallback) {
        this.icCardSearchCallback = icCardSearchCallback;
    }

    public void setRfSearchCallback(RfSearchCallback rfSearchCallback) {
        this.rfSearchCallback = rfSearchCallback;
    }

    private class SearchCardThread extends Thread {
        @Override
        public void run() {
            while (isStartSearch) {
                // When nothing is enabled, the loop condition is cleared, so this round finishes
                // and the thread ends. The null reference lets the next searchCard start a fresh
                // thread.
                if (!magcOpen && !icOpen && !rfOpen) {
                    isStartSearch = false;
                    searchCardThread = null;
                }
                long curTime = System.currentTimeMillis();
                // Each round checks magnetic, then IC, then RF. A check that returns false lets
                // the next enabled kind be polled in the same round, and a true result leaves the
                // loop.
                if(magcOpen && searchMagCard(curTime)) {
                    break;
                } else if(icOpen && searchInsertCard(curTime)) {
                    break;
                } else if(rfOpen && searchRFCard(curTime)) {
                    break;
                }
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean searchMagCard(long curTime) {
        // For example, with a start at 10000 and a 30000 ms timeout, the first check after 40000
        // reports OVERTIME and disables only the magnetic search.
        if (curTime - magStartTime > magTimeout) {
            try {
                CmdMagcard.getInstance().colsedMagCardReader();
            } catch (Exception e) {
                e.printStackTrace();
            }
            magcOpen = false;
            if (magCardSearchCallback != null) {
                magCardSearchCallback.onSearchResult(OVERTIME);
            }
        } else {
            try {
                int status = CmdMagcard.getInstance().getSwipingCardStatus();
                // Only statuses 0x00 and 0x12 count as a swipe; any other status keeps polling.
                if (status == 0x00 || status == 0x12) {
                    CmdMagcard.getInstance().colsedMagCardReader();
                    endSearch();
                    if (magCardSearchCallback != null) {
                        magCardSearchCallback.onSearchResult(status);
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                magcOpen = false;
                if (magCardSearchCallback != null) {
                    magCardSearchCallback.onSearchResult(FAIL);
                }
            }
        }
        return false;
    }

    private boolean searchRFCard(long curTime) {
        // Unlike the magnetic check, this timeout branch does not return, so the reader is still
        // queried once in this call and a card found then is still reported.
        if (curTime - rfStartTime > rfTimeout) {
            rfOpen = false;
            if (rfSearchCallback != null) {
                rfSearchCallback.onSearchResult(RfSearchCallback.RESULT_TIMEOUT, 0, null, null);
            }
        }
        try {
            RFSearchResult rfSearchResult = CmdMagcard.getInstance().getRFCardStatus();
            // A non-null result means an RF card was found; the card type byte is widened to int
            // for the callback.
            if (rfSearchResult != null) {
                CmdMagcard.getInstance().colsedMagCardReader();
                byte cardType = rfSearchResult.getCaryType();
                endSearch();
                if (rfSearchCallback != null) {
                    rfSearchCallback.onSearchResult(RfSearchCallback.RESULT_SUCCESS, cardType,
                            rfSearchResult.getSNR(), rfSearchResult.getATQA());
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            rfOpen = false;
            if (rfSearchCallback != null) {
                rfSearchCallback.onSearchResult(RfSearchCallback.RESULT_OTHER_ERROR, 0, null, null);
            }
        }
        return false;
    }


    private boolean searchInsertCard(long curTime) {
        if (curTime - icStartTime > icTimeout) {
            icOpen = false;
            if (icCardSearchCallback != null) {
                icCardSearchCallback.onSearchResult(OVERTIME);
            }
        }
        try {
            int status = CmdMagcard.getInstance().getInsertCardStatus();
            // Status 0x02 is reported as 0; 0x04 (no IC card yet) or any other status keeps polling.
            if (status == 0x02) {
                CmdMagcard.getInstance().colsedMagCardReader();
                endSearch();
                if (icCardSearchCallback != null) {
                    icCardSearchCallback.onSearchResult(SUCCESS);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            icOpen = false;
            if (icCardSearchCallback != null) {
                icCardSearchCallback.onSearchResult(FAIL);
            }
        }
        return false;
    }

    /**
     * Clears every kind, so a card found by one kind also ends the others without calling their
     * callbacks.
     */
    private void endSearch() {
        icOpen = false;
        rfOpen = false;
        magcOpen = false;
        isStartSearch = false;
        searchCardThread = null;
    }

}
