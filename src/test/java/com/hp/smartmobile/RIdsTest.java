/*
 * Walks every nested class of the generated R and looks for the class with the same simple name in
 * the portal R. It compares each int field that both have by name, reading the static values with
 * a null receiver, and skips names missing on either side. The final count keeps a run that
 * compared nothing from passing.
 */
package com.hp.smartmobile;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** Every id aapt generates in com.hp.smartmobile.R equals the one the hand-kept portal R gives that name. */
public class RIdsTest {

	@Test
	public void generatedIdsMatchTheHandKeptR() throws Exception {
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			Class<?> kept;
			try {
				kept = Class.forName("com.bellelor.enterprise.portal.R$" + type.getSimpleName());
			} catch (ClassNotFoundException e) {
				continue;
			}
			for (Field f : type.getFields()) {
				if (f.getType() != int.class)
					continue;
				Field k;
				try {
					k = kept.getField(f.getName());
				} catch (NoSuchFieldException e) {
					continue;
				}
				assertEquals(type.getSimpleName() + "." + f.getName(), k.getInt(null), f.getInt(null));
				checked++;
			}
		}
		assertEquals(true, checked > 0);
	}
}
