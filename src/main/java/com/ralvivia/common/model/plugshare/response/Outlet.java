package com.ralvivia.common.model.plugshare.response;

/**
 * One outlet of a charging station.
 */
public class Outlet {
}
