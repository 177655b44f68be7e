package com.telvivia.eask.util;

/**
 * Field type in DiscoverDetailActivity and ETestDetailActivity (classes from another version whose
 * methods are native). Nothing there creates one or calls a member of it.
 */
public class DataLoader {
}
