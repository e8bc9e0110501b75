package com.ralbenix.base.models;

public class FormatPhone {

    /** Reformats a phone number according to a mask. The '#' sign in the mask
     * represents one digit; non-digits before each digit are skipped. Whatever
     * input is left once the mask runs out is appended unchanged.*/
    public static String formatPhone(String s, String mask)
    {
        // Example: "1234567890" with mask "(###) ###-####" gives "(123) 456-7890". Digits beyond
        // the mask are appended, so "12345678901" gives "(123) 456-78901". A null mask is treated
        // as empty, which only drops the non-digits before the first digit: "+1 234" gives "1
        // 234".
        StringBuffer returnValue = new StringBuffer();
        String num = "";
        String ch = "";
        if ( mask == null )
            mask = "";
        while (true)
        {
            if ( s.length() > 0 || mask.length() > 0 )
            {
                boolean digit = false;
                while (true)
                {
                    if ( s.length() > 0 )
                    {
                        ch = s.substring(0, 1);
                        s = s.substring(1);
                        if (Character.isDigit(ch.charAt(0)))
                        {
                            digit = true;
                            break;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
                // The last digit is never placed through the mask, so mask literals after it are
                // not emitted. For example, "12" with "(###)" gives "(12".
                if ( s.length() == 0 )
                {
                    // Input used up: a trailing digit is kept, a trailing non-digit is dropped.
                    if ( digit == false )
                        ch = "";
                    break;
                }
                while (true)
                {
                    // Fill up the mask with digits.
                    if ( mask.length() > 0 )
                    {
                        String maskChar = mask.substring(0, 1);
                        mask = mask.substring(1);
                        if (maskChar.equals("#"))
                        {
                            // ch is cleared so the same digit is not appended again after the
                            // loop.
                            returnValue.append(ch);
                            ch = "";
                            break;
                        }
                        else
                        {
                            returnValue.append(maskChar);
                        }
                        if ( mask.length() == 0 )
                            break;
                    }
                    else
                    {
                        break;
                    }
                }
                if ( mask.length() == 0 )
                    break;
            }
            else
                break;

        }
        returnValue.append(ch);
        returnValue.append(s);
        return returnValue.toString();
    }
}
