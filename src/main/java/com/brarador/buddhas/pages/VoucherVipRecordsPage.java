package com.brarador.buddhas.pages;

/**
 * “获得VIP”页的购买记录，即 VoucherRecordPage 的记录列表。
 */
public class VoucherVipRecordsPage extends VoucherRecordPage {
}
