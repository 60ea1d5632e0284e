/*
 * Pins the input checks used by the account pages: e-mail, password length, verification code and
 * digits-only, plus checkInput's toast and generatePassword's hashing. Most assertion pairs sit on
 * either side of a limit, so moving a limit fails one of them.
 */
package com.velvonex.sdk.utils;

import com.velvonex.testing.SdkTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StringUtilTest extends SdkTest {

    @Test
    public void inputChecksOfTheAccountPages() {
        assertTrue(StringUtil.validateEmail("player.one+x@mail.example.com"));
        // Leading and trailing spaces around an otherwise valid address are accepted.
        assertTrue(StringUtil.validateEmail(" a@b.co "));
        assertFalse(StringUtil.validateEmail("player@mail"));
        assertFalse(StringUtil.validateEmail("player mail@x.com"));
        assertFalse(StringUtil.validateEmail(""));

        // Five characters fail, six pass, twenty pass and twenty-one fail, so the accepted length
        // is 6 to 20 inclusive.
        assertFalse(StringUtil.validatePassword("12345"));
        assertTrue(StringUtil.validatePassword("123456"));
        assertTrue(StringUtil.validatePassword("12345678901234567890"));
        assertFalse(StringUtil.validatePassword("123456789012345678901"));

        // Four to eight letters or digits pass; three or nine characters, or a space, fail.
        assertTrue(StringUtil.validateVerificationCode("4821"));
        assertTrue(StringUtil.validateVerificationCode("A1b2C3d4"));
        assertFalse(StringUtil.validateVerificationCode("482"));
        assertFalse(StringUtil.validateVerificationCode("123456789"));
        assertFalse(StringUtil.validateVerificationCode("12 34"));

        assertTrue(StringUtil.isNumber("0123456789"));
        // A leading plus sign fails, so only digits count; the empty string is not a number.
        assertFalse(StringUtil.isNumber("+8613800"));
        assertFalse(StringUtil.isNumber(""));
    }

    @Test
    public void checkInputRefusesSpacesAndNonAsciiWithTheLengthToast() {
        // The empty string passes, and neither passing call shows any toast.
        assertTrue(StringUtil.checkInput(""));
        assertTrue(StringUtil.checkInput("Abc!#$%9~"));
        assertNull(ShadowToast.getTextOfLatestToast());

        assertFalse(StringUtil.checkInput("abc 123"));
        // A space is refused with the length message, not a separate one.
        assertEquals("The password must be 6 to 20 characters", ShadowToast.getTextOfLatestToast());
        // Non-ASCII characters are refused as well.
        assertFalse(StringUtil.checkInput("密码123456"));
    }

    @Test
    public void generatePasswordIsStableWhenFedItsOwnOutput() {
        // generatePassword returns the MD5 of its input, and feeding that result back returns it
        // unchanged, so an already hashed password is not hashed twice.
        String sent = StringUtil.generatePassword("secret123");
        assertEquals(MD5Utils.md5("secret123"), sent);
        assertEquals(sent, StringUtil.generatePassword(sent));
    }
}
