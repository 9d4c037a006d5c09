package com.brarador.buddhas.pages;

/**
 * “我的”中的佛友交流入口（communionFrame），即佛友互动页。
 */
public class MoreBuddhasCommunion extends BuddhistExchangesPage {
}
