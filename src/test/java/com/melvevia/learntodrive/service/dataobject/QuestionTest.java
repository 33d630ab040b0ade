/*
 * Tests Question.randomAnswer on questions built in memory, with no database or Android. Over 40
 * rounds, a three-option and a two-option question are shuffled. Each slot must keep its German
 * and English text together and count as an answer exactly when its text is among the answer
 * texts, and the empty third slot stays last. The three-option question must show more than one
 * order across the rounds. A type 4 question comes back as the same object with its answer and
 * first option unchanged.
 */
package com.melvevia.learntodrive.service.dataobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/** Question.randomAnswer: the shuffle the DAO applies to every question it hands out. */
public class QuestionTest {

    @Test
    public void randomAnswerKeepsEveryAnswerWithItsOptionAndLeavesNumberQuestions() {
        // Answers 1 and 3 point to "a" and "c", so "ac" names the answer texts that must still be
        // answers wherever they land.
        Question three = question(1, "1,3", "a", "b", "c");
        // Only "y" is an answer, and the empty third option must stay in slot 3 every round.
        Question two = question(2, "2", "x", "y", "");
        Set<String> orders = new HashSet<>();
        for (int round = 0; round < 40; round++) {
            three.randomAnswer();
            two.randomAnswer();
            orders.add(three.getOption1De() + three.getOption2De() + three.getOption3De());
            check(three, "ac");
            check(two, "y");
            assertEquals("", two.getOption3De());
        }
        // With three options a shuffle has six orders; a shuffle that never moved them would leave
        // exactly one.
        assertTrue(orders.size() > 1);

        // Type 4 keeps "0,5" as a single answer text; the helper does not split it at the comma.
        Question number = question(4, "0,5", "Promille", "", "");
        assertSame(number, number.randomAnswer());
        assertEquals(List.of("0,5"), number.getAnswers());
        assertEquals("Promille", number.getOption1De());
    }

    /** Each slot keeps its German and English text together, and is an answer exactly when its text is. */
    private static void check(Question q, String answerTexts) {
        String[] de = {q.getOption1De(), q.getOption2De(), q.getOption3De()};
        String[] en = {q.getOption1En(), q.getOption2En(), q.getOption3En()};
        int answers = 0;
        for (int i = 0; i < 3; i++) {
            // English is built as upper-case German, so equality shows the slot's two texts moved
            // together.
            assertEquals(de[i].toUpperCase(), en[i]);
            // The empty check matters because String.contains("") is true for any string, so an
            // empty slot would otherwise count as an answer.
            boolean isAnswer = !de[i].isEmpty() && answerTexts.contains(de[i]);
            assertEquals(isAnswer, q.isAnswerOption(i + 1));
            answers += isAnswer ? 1 : 0;
        }
        assertEquals(answers, q.getAnswers().size());
    }

    private static Question question(int type, String answer, String o1, String o2, String o3) {
        Question q = new Question();
        q.setType(type);
        q.setOption1De(o1);
        q.setOption1En(o1.toUpperCase());
        q.setOption2De(o2);
        q.setOption2En(o2.toUpperCase());
        q.setOption3De(o3);
        q.setOption3En(o3.toUpperCase());
        // Other types split "1,3" into the answers "1" and "3"; type 4 keeps its text whole, since
        // a comma there is part of a number.
        q.setAnswers(new LinkedList<>(type == 4 ? List.of(answer) : Arrays.asList(answer.split(","))));
        return q;
    }
}
