/*
 * Handles the gang creation subcommand, which checks a requested name and charges the player
 * before registering a new gang. onCommandExecute hands the work to an async task, and execute
 * then walks a fixed chain of checks. Each failing check sends its own language message and
 * returns. The chain is: exact argument count, not already in a gang, name length, empty name,
 * digits, name availability, then balance. Only after all of them pass is money withdrawn and
 * CacheManager.createGang called. Names are cleaned by MessageUtils.deleteSpecialCharacters, and
 * whether colour codes survive depends on the create.format-name.color setting.
 */
package me.elrorex.gangs.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import me.phoenixra.atum.core.AtumPlugin;
import me.phoenixra.atum.core.command.AtumSubcommand;
import me.phoenixra.atum.core.command.CommandBase;
import me.phoenixra.atum.core.exceptions.NotificationException;
import me.phoenixra.atum.core.misc.AtumDebugger;
import me.phoenixra.atum.core.tuples.PairRecord;
import me.elrorex.gangs.Gang;
import me.elrorex.gangs.database.CacheManager;
import me.elrorex.gangs.dataobject.GangData;
import me.elrorex.gangs.dataobject.GangUser;
import me.elrorex.gangs.utils.GangUtils;
import me.elrorex.gangs.utils.MessageUtils;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandCreate extends AtumSubcommand {

    private Gang plugin=Gang.getPlugin();
    private CacheManager cacheManager = plugin.getCacheManager();

    private List<PairRecord<String, String>> variables = new ArrayList<>();


    /**
     * Registers the subcommand under the label "create" with the permission "gang.player",
     * attached to the given parent command.
     */
    protected CommandCreate(@NotNull AtumPlugin plugin, @NotNull CommandBase parent) {
        super(plugin, "create","gang.player", parent);
    }

    @Override
    protected void onCommandExecute(@NotNull CommandSender sender, @NotNull List<String> args) throws NotificationException {
        // The checks and the economy calls run off the main thread. A NotificationException is
        // rethrown unchecked because a Runnable lambda cannot throw a checked exception.
        plugin.getScheduler().runAsync(()-> {
            try {
                execute(sender,args);
            } catch (NotificationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * The whole body is a lambda passed to AtumDebugger.start, so each return below leaves only
     * that lambda.
     */
    private void execute(CommandSender sender,List<String> args) throws NotificationException {
        (new AtumDebugger(plugin,"task name", "Start Debagger Create")).start(()-> {
        // Local to each call: calls run at the same time on async tasks.
        String GANG_CREATE_NAME;

        Integer MIN_CHAR ;
        Integer MAX_CHAR ;

        String GANG_FILTER_CREATE_NAME;
        Integer MONEY;

        String MISSING_MONEY;

        Economy economy = Gang.getEconomy();
        // The sender must be a Player; any other sender makes this cast throw ClassCastException.
        Player player = (Player) sender;
        UUID player_uuid = player.getUniqueId();
        List<PairRecord<String, String>> variables = new ArrayList<>();
        // Exactly one argument is accepted, so a name containing spaces arrives as several
        // arguments and is rejected.
        if (args.size() != 1) {
            player.sendMessage(MessageUtils.getFormatString("create.failed-syntax", variables));
            return;
        }
        // In colour mode the display name keeps the raw argument and only the lookup name is
        // cleaned; otherwise both names are the cleaned text.
        if (plugin.getConfigYml().getBool("create.format-name.color")) {
            GANG_CREATE_NAME = args.get(0);
            GANG_FILTER_CREATE_NAME= MessageUtils.deleteSpecialCharacters(GANG_CREATE_NAME);
        } else {
            GANG_FILTER_CREATE_NAME = MessageUtils.deleteSpecialCharacters(args.get(0));
            GANG_CREATE_NAME = GANG_FILTER_CREATE_NAME;
        }
        MIN_CHAR = plugin.getConfigYml().getInt("create.format-name.min-char");
        MAX_CHAR = plugin.getConfigYml().getInt("create.format-name.max-char");
        MONEY = plugin.getConfigYml().getInt("create.required-money");
        // Placeholders are filled before any check runs, so every failure message below can show
        // the name, the limits and the price.
        variables.add(new PairRecord<>("%gang_create_name%",GANG_CREATE_NAME));
        variables.add(new PairRecord<>("%gang_filter_create_name%",GANG_FILTER_CREATE_NAME));
        variables.add(new PairRecord<>("%min_char%",MIN_CHAR.toString()));
        variables.add(new PairRecord<>("%max_char%",MAX_CHAR.toString()));
        variables.add(new PairRecord<>("%money%",MONEY.toString()));
        GangUser member = cacheManager.getMember(player_uuid);
        // A player already listed as a member cannot create a gang. Their current gang's name is
        // looked up only to show it in the refusal.
        if (member!=null){
            Long gangId = member.getGangId();
            GangData gang = cacheManager.getGang(gangId);
            String gangName = gang.getGangName();
            variables.add(new PairRecord<>("%in_gang_name%",gangName));
            player.sendMessage(MessageUtils.getFormatString("create.failed-in-gang",variables));
            GangUtils.playSound(player,"fail");
            return;
        }

        // The length limits are measured on the cleaned name, not on the raw argument with its
        // colour codes.
        if (GANG_FILTER_CREATE_NAME.length()<MIN_CHAR){
            player.sendMessage(MessageUtils.getFormatString("create.failed-name-too-short", variables));
            GangUtils.playSound(player,"fail");
            return;
        }
        if (GANG_FILTER_CREATE_NAME.length()>MAX_CHAR){
            player.sendMessage(MessageUtils.getFormatString("create.failed-name-too-Long", variables));
            GangUtils.playSound(player,"fail");
            return;
        }
            if (GANG_FILTER_CREATE_NAME.equals("")){
                sender.sendMessage(MessageUtils.getFormatString("create.failed-no-name", variables));
                GangUtils.playSound(player,"fail");
                return;
            }
            // find() matches a digit anywhere in the name, so with no-numbers enabled "Wolves2" is
            // refused.
            if (plugin.getConfigYml().getBool("create.format-name.no-numbers")&&(Pattern.compile("\\d+").matcher(GANG_FILTER_CREATE_NAME).find())){
                player.sendMessage(MessageUtils.getFormatString("create.failed-have-numbers", variables));
                return;
            }
        // checkGangName returning false is treated as the name being taken.
        if(!plugin.getCacheManager().checkGangName(GANG_FILTER_CREATE_NAME)){
            player.sendMessage(MessageUtils.getFormatString("create.failed-name-taken", variables));
            GangUtils.playSound(player,"fail");
            return;
        }
        if (!economy.has(player,MONEY)){
                   // The shortfall is a double turned into text, e.g. a price of 1000 and a
                   // balance of 250.0 give "750.0".
                   MISSING_MONEY = MONEY - economy.getBalance(player) +"";
                   variables.add(new PairRecord<>("%missing_money%",MISSING_MONEY));
                   player.sendMessage(MessageUtils.getFormatString("create.failed-no-money", variables));
                   GangUtils.playSound(player,"fail");
                   return;
        }
        try {
        // The withdrawal comes first, then the sound and the message, then the gang is created.
        // createGang receives the cleaned name, the display name, the owner's UUID as text and the
        // owner's name.
        economy.withdrawPlayer(player, MONEY);

            GangUtils.playSound(player,"create");
            // The success message depends on whether the display name still holds '&' or '§'
            // colour markers. In non-colour mode that display name is the cleaned text.
            if (GANG_CREATE_NAME.contains("&")||GANG_CREATE_NAME.contains("§")){
                player.sendMessage(MessageUtils.getFormatString("create.success-on-filter", variables));
            }else{
                player.sendMessage(MessageUtils.getFormatString("create.success-off-filter", variables));
            }
            plugin.getCacheManager().createGang(GANG_FILTER_CREATE_NAME,GANG_CREATE_NAME,player_uuid.toString(),player.getName());
        }catch (Exception e){
            player.sendMessage(MessageUtils.getFormatString("create.error", variables));
            e.printStackTrace();
        }
        });
    }

    @Override
    protected @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull List<String> args) {
        // Returns null, so this command supplies no suggestions of its own.
        return null;
    }

    @Override
    public @NotNull String getDescription() {
        return "Create a new Gang";
    }

    @Override
    public @NotNull String getUsage() {
        return "/gang create &7<name>";
    }
}
