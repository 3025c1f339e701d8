/*
 * Empty class with no fields or methods; nothing in it runs.
 */
package com.zenvelia.hummart;

public class DataBindingTriggerClass {
}
