package com.zenvelia.hummart.model;

import java.io.Serializable;

/**
 * One filter of a search criteria filter group, as the search echoes it back.
 */
public class Filters implements Serializable {
}
