package com.raldeno.android.adapters;

import android.widget.BaseAdapter;

/**
 * Common base type for the ticket, win and notification list adapters
 */
public abstract class BaseTicketAdapter extends BaseAdapter{
}
