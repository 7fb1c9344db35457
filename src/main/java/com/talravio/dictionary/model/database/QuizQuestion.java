package com.talravio.dictionary.model.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A quiz question: the word shown, its right translation and three wrong ones. The four choices
 * are shuffled once.
 */
public class QuizQuestion {

	public static final Random RANDOM = new Random();

	private final String word;

	private final String answer;

	private final List<String> choices;

	public QuizQuestion(String word, String answer, String[] wrongAnswers) {
		this.word = word;
		this.answer = answer;
		final List<String> choices = new ArrayList<String>();
		choices.add(answer);
		Collections.addAll(choices, wrongAnswers);
		Collections.shuffle(choices, RANDOM);
		this.choices = Collections.unmodifiableList(choices);
	}

	public String getWord() {
		return word;
	}

	public String getAnswer() {
		return answer;
	}

	/**
	 * The right answer and the wrong ones, in random order.
	 */
	public List<String> getChoices() {
		return choices;
	}
}
