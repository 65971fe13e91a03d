/*
 * Declares an empty class with no fields or methods.
 */
package com.dalsazo.notebook;

public class UserActivity {
}
