package org.dordara.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.dordara.obd.formula.FormulaEvaluator;
import org.dordara.obd.formula.ResponseDecoder;
import org.junit.Test;

public class ObdRulesTest {

    /**
     * Each byte becomes a formula variable in order, the first as A, the second as B, and so on.
     */
    private static double decode(String pid, int... bytes) {
        FormulaEvaluator evaluator = new FormulaEvaluator(PidRegistry.getPid(pid).getFormula());
        for (int i = 0; i < bytes.length; i++) {
            evaluator.setVariable(String.valueOf((char) ('A' + i)), bytes[i]);
        }
        return evaluator.evaluate();
    }

    @Test
    public void registryPidsDecodeThroughTheirFormulas() {
        // Two bytes read as one 16-bit value: 0x1A * 256 + 0xF8 = 6904, and 6904 / 4 = 1726.
        assertEquals(1726.0, decode("0C", 0x1A, 0xF8), 1e-9);
        assertEquals(40.0, decode("0D", 40), 1e-9);
        // One-byte values carry an offset or a scale, e.g. 130 - 40 = 90, 3 * 100 = 300 and 100 /
        // 2 - 64 = -14.
        assertEquals(90.0, decode("05", 130), 1e-9);
        assertEquals(-100.0, decode("06", 0), 1e-9);
        assertEquals(300.0, decode("0A", 100), 1e-9);
        assertEquals(-14.0, decode("0E", 100), 1e-9);
        // 0x32 * 256 + 0xC8 = 13000, and 13000 / 1000 = 13.
        assertEquals(13.0, decode("42", 0x32, 0xC8), 1e-9);

        assertTrue(PidRegistry.isValidPid("0C"));
        // Only PIDs in the registry are valid; being valid does not make a PID monitorable.
        assertFalse(PidRegistry.isValidPid("01"));
        assertFalse(PidRegistry.isValidPid("21"));
        assertTrue(PidRegistry.getMonitorablePids().containsKey("0D"));
        assertFalse(PidRegistry.getMonitorablePids().containsKey("2F"));
    }

    private static Double evaluate(String formula, int a) {
        FormulaEvaluator evaluator = new FormulaEvaluator(formula);
        evaluator.setVariable("A", a);
        return evaluator.evaluate();
    }

    @Test
    public void shiftAndBitwiseFormulasWorkOnIntegerValues() {
        // 0xF8 is 248: 248 >> 2 = 62, 248 & 15 = 8, 248 | 7 = 255 and 248 ^ 8 = 240, each returned
        // as a Double.
        assertEquals(Double.valueOf(62), evaluate("A>>2", 0xF8));
        assertEquals(Double.valueOf(0x1A00), evaluate("A<<8", 0x1A));
        assertEquals(Double.valueOf(8), evaluate("A&15", 0xF8));
        assertEquals(Double.valueOf(0xFF), evaluate("A|7", 0xF8));
        assertEquals(Double.valueOf(0xF0), evaluate("A^8", 0xF8));
    }

    @Test
    public void vinAndTroubleCodesAreDecoded() {
        String vin = "1D4GP00R55B123456";
        // Multi-frame reply: "014" gives the length 0x14 = 20 bytes, the 3 header bytes 49 02 01
        // plus 17 VIN characters, split over frames "0:", "1:" and "2:".
        assertEquals(vin, ResponseDecoder.decodeAsciiResponse(
                "014\r0:490201314434\r1:47503030523535\r2:42313233343536"));
        // Five numbered lines of 4 data bytes each give 20 bytes; the three leading zero bytes are
        // padding, which leaves the 17 characters.
        assertEquals(vin, ResponseDecoder.decodeAsciiResponse("49020100000031\r49020244344750\r"
                + "49020330305235\r49020435423132\r49020533343536"));

        // Each code takes two bytes. The top two bits of the first byte pick the letter, so 0x01
        // gives P01 and 0xC1 gives U01.
        assertEquals("P0130,P0171,U0123", ResponseDecoder.decodeDtcCodes("4301300171C123"));
        // A 0000 pair is no code and is skipped, and all-zero input gives an empty string.
        assertEquals("P0130", ResponseDecoder.decodeDtcCodes("4300000130"));
        // 0x9A has top bits 10, which gives B, and its remaining bits give 1, so the code is
        // B1ABC.
        assertEquals("P0A1F,B1ABC", ResponseDecoder.decodeDtcCodes("430A1F9ABC"));
        assertEquals("", ResponseDecoder.decodeDtcCodes("43000000000000"));
        // A mode 01 request is answered with 41 and the same PID, in either letter case.
        assertTrue(ResponseDecoder.matchesPidResponse("410c1AF8", "010C"));
        assertFalse(ResponseDecoder.matchesPidResponse("410D28", "010C"));
    }
}
