package com.bravevan.roku.remote.models;

/**
 * One channel-store category: the same id and display name as a channel's subcategory.
 */
public class CategoryModel extends DetailModel.subcategories {
}
