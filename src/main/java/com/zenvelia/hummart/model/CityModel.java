package com.zenvelia.hummart.model;

/**
 * A city of the home-page CMS block; the app keeps the list but reads nothing from it.
 */
public class CityModel {
}
