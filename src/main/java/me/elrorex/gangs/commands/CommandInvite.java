/*
 * Handles the gang invite subcommand. The request is moved onto an async task, and a chain of
 * guard checks then runs against cached member and gang data. Only if every check passes is an
 * invite record created and both players told. Each failed check sends a language message keyed
 * under "invite.", plays the fail sound and returns, so each later check can assume the earlier
 * ones held. The placeholder list grows as the checks progress, so a message sent early can only
 * use the placeholders added before it.
 */
package me.elrorex.gangs.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
import me.elrorex.gangs.utils.GangInviteUtils;
import me.elrorex.gangs.utils.GangUtils;
import me.elrorex.gangs.utils.MessageUtils;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandInvite extends AtumSubcommand{
    /**
     * Both fields are read from the plugin singleton when the instance is built, so the plugin's
     * cache manager must already exist at that point.
     */
    private Gang plugin=Gang.getPlugin();
    private CacheManager cacheManager=plugin.getCacheManager();
    protected CommandInvite(@NotNull AtumPlugin plugin, @NotNull CommandBase parent) {
        // Registers as the "invite" subcommand under the given parent, guarded by the
        // "gang.player" permission string.
        super(plugin,"invite","gang.player",parent);
    }

    @Override
    protected void onCommandExecute(
            @NotNull CommandSender sender,
            @NotNull List<String> args
    ) throws NotificationException {
        // The command returns at once and all checks and replies happen later on an async
        // scheduler task, off the main server thread.
        plugin.getScheduler().runAsync(()->{
            try {
                execute(sender,args);
            } catch (NotificationException e) {
                // The lambda cannot throw a checked exception, so a NotificationException from
                // execute is rethrown wrapped in a RuntimeException inside the async task rather
                // than reaching the command framework.
                throw new RuntimeException(e);
            }
        });
    }

    private void execute(CommandSender sender,List<String> args) throws NotificationException{
        // The whole check-and-invite sequence runs as the task given to an AtumDebugger, which is
        // built with the plugin and two label strings.
        new AtumDebugger(plugin, "task name", "Start Debagger")
                .start(()->{
                    // The sender is cast to Player without a check, so the command expects to be
                    // run by a player rather than the console.
                    Player player=(Player) sender;
                    UUID senderUUID = player.getUniqueId();
                    // Placeholder pairs for the language messages; the list starts empty, so the
                    // no-gang and syntax replies below get no substitutions.
                    List<PairRecord<String, String>> variables = new ArrayList<>();
                    GangUser member = cacheManager.getMember(senderUUID);
                    // Membership is checked before the argument count, so a gangless player sees
                    // the no-gang message even when the syntax is also wrong.
                    if(member==null){
                        player.sendMessage(MessageUtils.getFormatString("invite.failed-no-gang"
                                ,variables));
                        GangUtils.playSound(player,"fail");
                        return;
                    }
                    // Exactly one argument, the invited player's name, is accepted; zero or two
                    // names fail here.
                    if (args.size()!=1){
                        player.sendMessage(MessageUtils.getFormatString("invite.failed-syntax"
                                ,variables));
                        GangUtils.playSound(player,"fail");
                        return;
                    }
                    String sender_rank=member.getRank();
                    Long gangId= member.getGangId();
                    // The gang is looked up by the member's gang id and used without a null check,
                    // so the cache is expected to hold every gang that a cached member points to.
                    GangData gang = cacheManager.getGang(gangId);
                    String GANG_NAME= gang.getGangName();
                    String playerName_invited=args.get(0);
                    variables.add(new PairRecord<>("%sender_rank%",sender_rank));
                    variables.add(new PairRecord<>("%gang_name%",GANG_NAME));
                    variables.add(new PairRecord<>("%player_sender%",player.getName()));
                    variables.add(new PairRecord<>("%gang_prefix_name%",gang.getGangPrefix()));
                    variables.add(new PairRecord<>("%player_invited%",playerName_invited));
                    // Only the exact, case-sensitive ranks "owner" and "moderator" may invite; any
                    // other rank string is refused.
                    if(!(sender_rank.equals("owner")||sender_rank.equals("moderator"))){
                        player.sendMessage(MessageUtils
                                .getFormatString("invite.failed-no-rank"
                                        ,variables));
                        GangUtils.playSound(player,"fail");
                        return;
                    }
                    // The cap applies only when limitations.limit-max-gang-members is true.
                    // Example: with a cap of 5, a gang of 5 gives 5 >= 5 and the invite is
                    // refused, while a gang of 4 passes.
                    if (plugin.getConfigYml().getBool("limitations.limit-max-gang-members")
                            && gang.getGangMemberCount()
                            >= plugin.getConfigYml().getInt("limitations.max-gang-members")) {
                        // add the variable list
                        variables.add(new PairRecord<>("%limit_members%"
                                , plugin.getConfigYml().getInt("limitations.max-gang-members")+""));

                        // send message
                        sender.sendMessage(MessageUtils
                                .getFormatString("invite.failed-limit"
                                        ,variables));

                        // sound player send
                        GangUtils.playSound(player,"fail");
                        return;
                    }
                    // This self-check compares names case-sensitively. A differently cased own
                    // name passes here, is then resolved by getPlayerExact, which ignores case,
                    // back to the sender, and ends at the already-in-this-gang message below.
                    if(player.getName().equals(playerName_invited)){
                        player.sendMessage(MessageUtils
                                .getFormatString("invite.failed-self-error"
                                        ,variables));
                        GangUtils.playSound(player,"fail");
                        GangUtils.playSound(player,"fail");
                        return;
                    }
                    // Only players online right now can be invited; the exact-name lookup returns
                    // null for offline or unknown names.
                    Player playerInvited= plugin.getServer().getPlayerExact(playerName_invited);
                    if (playerInvited==null){
                        sender.sendMessage(MessageUtils
                                .getFormatString("invite.failed-not-online"
                                        ,variables));
                        GangUtils.playSound(player,"fail");
                        return;
                    }
                    UUID playerInvitedUUID = playerInvited.getUniqueId();
                    GangUser memberInvited = cacheManager.getMember(playerInvitedUUID);
                    // A player already in any gang cannot be invited. %gang_name_invited% is added
                    // first so that either message can name that gang. The message differs by
                    // whether the gang id matches the sender's own.
                    if (memberInvited!=null){
                        Long  memberInvitedGangId = memberInvited.getGangId();
                        String gangNameInvited = cacheManager.getGang(memberInvitedGangId).getGangName();
                        variables.add(new PairRecord<>("%gang_name_invited%",gangNameInvited));
                        if (memberInvitedGangId.equals(gangId)) {
                            sender.sendMessage(MessageUtils
                                    .getFormatString("invite.failed-consist-gang"
                                            ,variables));
                        }else {
                            sender.sendMessage(MessageUtils
                                    .getFormatString("invite.failed-consist-other-gang"
                                            ,variables));
                        }
                        GangUtils.playSound(player,"fail");
                        return;
                    }

                    // invite
                    if (GangInviteUtils.createInvite(
                            senderUUID
                            , player.getName()
                            , playerInvitedUUID
                            , playerName_invited
                            , gangId
                    )!=null){
                        // A non-null result from createInvite counts as success. The sender and
                        // the invited player then get different messages built from the same
                        // placeholder list, and each hears their own sound.
                        sender.sendMessage(MessageUtils
                                .getFormatString("invite.success-invite"
                                        ,variables));

                        playerInvited.sendMessage(MessageUtils
                                .getFormatString("invite.invited-messages"
                                        ,variables)
                        );
                        // sounds send and receiver
                        GangUtils.playSound(player,"success");
                        GangUtils.playSound(playerInvited,"notification");
                    }else{
                        // A null result from createInvite is reported to the sender as a generic
                        // process failure, with the fail sound.
                        sender.sendMessage(MessageUtils
                                .getFormatString("invite.process-failed"
                                        ,variables));
                        GangUtils.playSound(player,"fail");
                    }
                });
    }
    /**
     * No tab suggestions are offered; null is handed back to the framework.
     */
    @Override
    protected @Nullable List<String> onTabComplete(
            @NotNull CommandSender sender,
            @NotNull List<String> args
    ) {
        return null;
    }

    /**
     * No description or usage text is supplied; both getters return null.
     */
    @Override
    @NotNull public String getDescription() {
        return null;
    }

    @Override
    @NotNull public String getUsage() {
        return null;
    }
}
