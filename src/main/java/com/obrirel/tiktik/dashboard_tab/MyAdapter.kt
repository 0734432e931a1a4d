package com.obrirel.tiktik.dashboard_tab

import com.obrirel.tiktik.recharge_services.mobile_recviewpager.OrderHistoryTabAdapter

/** The home screen's Popular Services and Banking Assists tabs: the tab pages adapter the other tabbed screens share. */
typealias MyAdapter = OrderHistoryTabAdapter
