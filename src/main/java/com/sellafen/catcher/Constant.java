package com.sellafen.catcher;

/**
 * Storages main Constants
 */
public class Constant {
    /**
     * БОт или Пользователь
     * Бот  ID = -1
     */
    public static final long BOT_ID = -1;

    /**
     * Default minimal price
     */
    public final static int DEFAULT_PRICE_MIN = App.getInstance().getResources().getInteger(
            R.integer.price_minimal);

    /**
     * Default maximal price
     */
    public final static int DEFAULT_PRICE_MAX = App.getInstance().getResources().getInteger(
            R.integer.price_maximal);

}
