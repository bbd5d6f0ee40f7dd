package com.alvolor.solitaireandroid.system.WinningSeed;

/**
 * Seeds of the daily challenge (indexed by play date, wrapping) and of the debug seed recorder.
 * Each is a Klondike draw-one deal, as GameTable.generateNewGame(seed) deals it, that the game's
 * own hint play (always the first KlondikeHint hint) takes to a table with every card face up,
 * which auto-completes. They are the first 366 such seeds from 1 upward.
 */
public class ChallengeSeedList {
    public static Long[] seeds = {
            2L, 3L, 8L, 10L, 11L, 12L, 15L, 19L, 22L, 26L,
            27L, 28L, 31L, 34L, 35L, 36L, 41L, 42L, 43L, 47L,
            48L, 50L, 52L, 54L, 55L, 56L, 59L, 63L, 64L, 68L,
            69L, 73L, 76L, 82L, 83L, 84L, 87L, 88L, 90L, 92L,
            96L, 97L, 98L, 101L, 104L, 112L, 117L, 118L, 119L, 121L,
            122L, 125L, 128L, 129L, 130L, 131L, 137L, 138L, 140L, 143L,
            144L, 146L, 147L, 149L, 151L, 152L, 154L, 157L, 158L, 162L,
            165L, 166L, 167L, 172L, 176L, 177L, 178L, 179L, 180L, 181L,
            183L, 186L, 187L, 188L, 189L, 190L, 193L, 194L, 197L, 203L,
            205L, 207L, 209L, 210L, 211L, 213L, 217L, 219L, 220L, 221L,
            227L, 228L, 231L, 232L, 235L, 237L, 240L, 242L, 243L, 247L,
            248L, 249L, 252L, 253L, 254L, 255L, 256L, 257L, 260L, 261L,
            262L, 266L, 276L, 277L, 278L, 279L, 285L, 287L, 289L, 290L,
            293L, 294L, 297L, 300L, 301L, 305L, 306L, 307L, 308L, 309L,
            310L, 312L, 315L, 316L, 317L, 318L, 319L, 321L, 324L, 327L,
            328L, 330L, 331L, 332L, 333L, 334L, 335L, 336L, 337L, 338L,
            339L, 341L, 342L, 348L, 350L, 352L, 353L, 355L, 356L, 357L,
            359L, 360L, 361L, 363L, 365L, 366L, 370L, 371L, 379L, 380L,
            381L, 383L, 385L, 387L, 389L, 390L, 392L, 394L, 395L, 396L,
            397L, 398L, 400L, 401L, 402L, 406L, 407L, 410L, 411L, 412L,
            416L, 417L, 418L, 420L, 421L, 428L, 430L, 431L, 435L, 436L,
            437L, 438L, 440L, 441L, 444L, 447L, 448L, 451L, 456L, 459L,
            460L, 461L, 464L, 465L, 467L, 468L, 471L, 473L, 474L, 477L,
            478L, 479L, 483L, 487L, 490L, 495L, 497L, 498L, 499L, 505L,
            507L, 509L, 520L, 522L, 524L, 525L, 526L, 528L, 529L, 534L,
            535L, 538L, 539L, 542L, 545L, 548L, 549L, 550L, 551L, 552L,
            554L, 557L, 563L, 564L, 566L, 569L, 570L, 571L, 575L, 582L,
            583L, 590L, 595L, 598L, 599L, 600L, 601L, 602L, 603L, 604L,
            605L, 606L, 608L, 610L, 611L, 615L, 616L, 617L, 623L, 624L,
            625L, 628L, 629L, 630L, 634L, 638L, 642L, 645L, 648L, 650L,
            651L, 654L, 656L, 657L, 659L, 663L, 666L, 667L, 669L, 671L,
            672L, 673L, 677L, 679L, 680L, 683L, 684L, 685L, 687L, 692L,
            697L, 700L, 705L, 707L, 708L, 713L, 716L, 717L, 721L, 723L,
            724L, 730L, 732L, 740L, 742L, 745L, 746L, 748L, 749L, 755L,
            758L, 760L, 761L, 763L, 765L, 767L, 768L, 771L, 775L, 776L,
            777L, 779L, 782L, 785L, 787L, 788L, 790L, 791L, 792L, 793L,
            795L, 798L, 802L, 807L, 812L, 815L
    };
}
